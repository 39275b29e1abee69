/*
 * Rewrites the 3D objects file under resources so that each Figure3D element carries a color table
 * built from the model file it names. The whole file is read as text, and each Figure3D is found
 * with regular expressions. Its ColorTable is then replaced, or inserted after FileName when it
 * has none, and the text is written back.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.graphical.shapes.Object3DColorMapping;
import com.xj.miremex.objectmodel.elements.util.StringUtilities;
import com.xj.miremex.util.FileUtils;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Object3DColorTableUpdater {
	public static void updateObjectsFile(){
		// The path is relative to the working directory.
		String objectFileName = "resources" + File.separator + "3dobjects.xml";
		rewriteObjectFile(objectFileName);
	}

	private static void rewriteObjectFile(String objectFileName) {
		String fileText = FileUtils.readTextFile(objectFileName);
		String updatedText = updateColorTables(fileText);
		FileUtils.writeTextFile(objectFileName, updatedText);
	}

	private static String updateColorTables(String fileText) {
		
		// Reluctant quantifiers with DOTALL make each match end at the first closing tag, even
		// across line breaks.
		final String figure3dPattern = "<Figure3D>.*?</Figure3D>";
		final String fileNamePattern = "(<FileName>)(.*?)(</FileName>)";
		// Leading whitespace is matched too, so it is replaced along with the old table by the new
		// one, which starts with its own line break.
		final String colorTablePattern = "[\\s]*?<ColorTable>.*?</ColorTable>";
		
		Matcher figure3dMatcher = Pattern.compile(figure3dPattern, Pattern.DOTALL).matcher(fileText);		
		while(figure3dMatcher.find()){// find each Figure3D element
			Matcher fileNameMatcher = Pattern.compile(fileNamePattern, Pattern.DOTALL).matcher(figure3dMatcher.group(0));
			// A Figure3D element without a FileName is left unchanged.
			if(!fileNameMatcher.find())
				continue;			
			
			// The CDATA markers are stripped; for example, <![CDATA[a/b.obj]]> gives a/b.obj,
			// which is then resolved under resources.
			String relativeFileName = fileNameMatcher.group(2).replace("<![CDATA[", "").replace("]]>", "");
			String colorTable = buildColorTableXml("resources" + File.separator + relativeFileName);
			
			String newFigure3d = "";
			Matcher colorTableMatcher = Pattern.compile(colorTablePattern, Pattern.DOTALL).matcher(figure3dMatcher.group(0));
			if(colorTableMatcher.find()){ // color table found, replace it with the new one
				String oldColorTable = colorTableMatcher.group();
				String targetFigureXmlElement = figure3dMatcher.group(0);
				newFigure3d = targetFigureXmlElement.replace(oldColorTable, colorTable);
			}
			else{	// insert new color table after </FileName> tag
				final String insertAfter = "</FileName>";
				int indexBefore = figure3dMatcher.group(0).indexOf(insertAfter) + insertAfter.length();
				String targetFigureXmlElement = figure3dMatcher.group(0);
				// The text after </FileName>, including its line break, is kept as it is.
				newFigure3d = targetFigureXmlElement.substring(0, indexBefore) + colorTable + targetFigureXmlElement.substring(indexBefore);				
			}			
			
			// The edited element replaces its old text in fileText; the matcher keeps scanning its
			// original input, so later matches are not shifted.
			fileText = fileText.replace(figure3dMatcher.group(0), newFigure3d);		
		}
		
		return fileText;
	}
	
	
	private static String buildColorTableXml(String relativeFileName) {
		List<Object3DColorMapping> colorMappings = FileUtils.readObject3DColorMappings(new File(relativeFileName));
		// With no mappings the result is an empty string, so an existing table is removed and no
		// new table is inserted.
		if(colorMappings.size() == 0) return "";
		
		StringBuilder builder = new StringBuilder();
		builder.append(StringUtilities.LINE_SEPARATOR);
		// The tab depth follows the nesting in the objects file, and each mapping writes a CDATA
		// name and an integer original color.
		builder.append("\t\t\t\t\t<ColorTable>").append(StringUtilities.LINE_SEPARATOR);	
		for(Object3DColorMapping mapping : colorMappings) {
			builder.append("\t\t\t\t\t\t<ColorMapping>").append(StringUtilities.LINE_SEPARATOR);						
			builder.append(String.format("\t\t\t\t\t\t\t<Name><![CDATA[%s]]></Name>", mapping.getName())).append(StringUtilities.LINE_SEPARATOR);
			builder.append(String.format("\t\t\t\t\t\t\t<OriginalColor>%d</OriginalColor>", mapping.getOriginalColor())).append(StringUtilities.LINE_SEPARATOR);					
			builder.append("\t\t\t\t\t\t</ColorMapping>").append(StringUtilities.LINE_SEPARATOR);
		}		
		builder.append("\t\t\t\t\t</ColorTable>");				
		
		return builder.toString();
	}
}
