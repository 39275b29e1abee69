package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.graphics3d.RendererRegistry;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Group;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.util.RelativePath;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * This class is responsible for collecting external resource files (3D object files) of a model,
 * as paths relative to the model folder
 */
public class ExternalResourceCollector {
	/**
	 * Collects external resources files of an appropriate shape and recursively browses child shapes
	 * @param files Collection to fill
	 * @param me Appropriate shape
	 * @param modelFolder Model folder
	 */
	private static void collectBuildFiles(Set<String> files, AbstractModelElement me, File modelFolder) {
		// An excluded shape is skipped with all of its children.
		if (me.isExcludeFromBuild()) {
			return;
		}
		// Groups recurse into their children; any other shape type adds nothing.
		if (me instanceof Object3D) {
			String fileName = ((Object3D) me).getFileName();
			// A missing or empty file name adds nothing and skips the companion lookup.
			if (fileName == null || fileName.length() <= 0)
				return;
			//save path to mesh file
			files.add(fileName);

			// The stored name is resolved against the model folder, so it is taken as relative to
			// it.
			File meshFile = new File(modelFolder, fileName);
			try {
				//save paths to meshes associated with found mesh
				Collection<String> paths = RendererRegistry.getResourcesNameForX3DFile(meshFile.getAbsolutePath());
				for (String path : paths) {
					// Companion resources come back as absolute paths and are made relative, like
					// the mesh name itself.
					String relativePath = RelativePath.getRelativePath(modelFolder,new File(path));
					files.add(relativePath);
				}


			} catch (IOException e) {
				// A lookup failure is only logged; the mesh name already added stays in the set.
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		} else if (me instanceof Group) {
			for (AbstractModelElement child : ((Group) me).getChildren()) {
				collectBuildFiles(files, child, modelFolder);
			}
		}

	}

	/**
	 * Collects all external resources associated with a model
	 * @param m Model
	 * @return Set of external resources files
	 */
	public static Set<String> collectModelFiles(Model m) {
		// A set, so a file used by several shapes or agents appears once.
		Set<String> files = new HashSet<String>();
		for (ActiveObjectClass agent : m.getActiveObjectClasses()) {
			if (agent.isExcludeFromBuild()) {
				continue;
			}
			for (AbstractModelElement me : agent.getShapes()) {
				// Agents excluded from build contribute no files at all.
				collectBuildFiles(files, me, new File(m.getModelFolder()));
			}
		}
		return files;
	}
}
