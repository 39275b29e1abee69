/*
 * Turns each Indicator into table cells for ProblemView. Column 0 gets a cached status image
 * chosen by type, and column 1 the message. Column 2 gets a slash-separated element path plus type
 * name. That path text is also what ProblemView's sorter compares.
 */
package com.xj.miremex.views.problem;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.support.indication.Indicator;
import com.xj.miremex.objectmodel.support.indication.IndicatorTypeEnum;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the problem view.
 * Column 0 shows an error or warning image,
 * column 1 the indicator message and column 2 the path
 * and type name of the element the indicator belongs to.
 */
public class ProblemViewLabelProvider extends LabelProvider implements
		ITableLabelProvider {
	private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
	/**
	 * Holds one image per descriptor, so each image is created only once; dispose releases them
	 * all.
	 */
	private Map<ImageDescriptor, Image> imageCache;    
	
	public ProblemViewLabelProvider() {
		super();
		imageCache = new HashMap<ImageDescriptor, Image>(10);
	}

	public Image getColumnImage(Object obj, int index) {
		Image image = null;
		ImageDescriptor descriptor = null;

		if (obj instanceof Indicator) {
			Indicator indicator = (Indicator)obj;
			if (index == 0) {
				IndicatorTypeEnum type = indicator.getType();
				switch(type){
				case ERROR:
					descriptor = imageManager.findImage("Error", ImageManager.ImageType.STATUS); 
					break;
				case WARNING:
					descriptor = imageManager.findImage("Warning", ImageManager.ImageType.STATUS); 
					break;
				// Indicator types other than error and warning get no image.
				default:
					break;
				}
				if (descriptor != null) {
					image = imageCache.get(descriptor);
					if (image == null) {
						image = descriptor.createImage();
						imageCache.put(descriptor, image);
					}
				}
			}
		}

		return image;
	}

	@Override
	public void dispose() {
		for (Image image : imageCache.values()) {
			image.dispose();
		}
		imageCache.clear();
		super.dispose();
	}

	public String getColumnText(Object obj, int index) {

		if (obj instanceof Indicator) {

			Indicator indicator = (Indicator)obj;
			switch (index) {
			case 1:
				return indicator.getMessage();		
			case 2: {
				String path = "";

				AbstractModelElement element = indicator.getElement();
				if (element!=null) {
					// Example: an element Chart whose parent Model1 sits directly under the
					// workspace gives "Model1/Chart - " followed by its type name. An indicator
					// without an element gives an empty cell.
					path = buildElementPath(element) + " - " + element.getObjectTypeName();
				}				
				return path;
			}
			default:
				return "";
			}
		}
		return "";
	}


	/**
	 * Walks up the parents, prefixing each name and "/", and stops at null or at the workspace, so
	 * the workspace's own name never appears.
	 */
	public static String buildElementPath(AbstractModelElement element) {
		String path = element.getName();
		AbstractModelElement parent = element.getParent();
		while (parent!=null && !(parent instanceof MiremexWorkspace)) {
			path = parent.getName() + "/" + path;
			parent = parent.getParent();
		}
		return path;
	}
}
