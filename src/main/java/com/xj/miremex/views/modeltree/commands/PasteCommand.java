/*
 * Pastes the clipboard into a container by filling DropCommand's list of originals at construction
 * time, so the later execute works on what the clipboard held then. Model elements from the object
 * transfer are kept when the container accepts them. Otherwise clipboard image data becomes a new
 * Image element whose picture is written at once as a PNG into the model folder. If the clipboard
 * holds neither, the list stays empty and execute pastes nothing.
 */
package com.xj.miremex.views.modeltree.commands;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.IContainer;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Image;
import com.xj.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.ui.JavaClassFactory;
import com.miremex.ui.ActionLabels;
import com.xj.miremex.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

public class PasteCommand extends DropCommand
{

	public PasteCommand(IContainer targetContainer)
	{
		super(targetContainer, new ArrayList<AbstractModelElement>());
		extractElementsFromClipboard();
	}

	@Override
	public void execute()
	{
		super.execute();
	}

	protected void extractElementsFromClipboard()
	{
		Clipboard clipboard = MiremexWorkspace.getClipboard();

		// Model elements take priority: image data is looked at only when no object transfer
		// content exists.
		Object clipboardContents = clipboard.getContents(ObjectTransfer.getInstance());

		if(clipboardContents != null)
		{
			// Pasting model elements
			for(Object clipboardObject : (Object[])clipboardContents)
			{
				if(clipboardObject instanceof AbstractModelElement)
				{
					AbstractModelElement element = (AbstractModelElement)clipboardObject;
					if(this.targetContainer.acceptAsChild(element))
					{
						// Elements the container rejects are dropped here, so only accepted ones
						// reach the clone step.
						this.elementsToPaste.add(element);
					}
				}
			}
		}
		else
		{
			clipboardContents = clipboard.getContents(ImageTransfer.getInstance());
			if(!(clipboardContents instanceof ImageData))
			{
				return;
			}

			// Pasting an image
			Image image = (Image)JavaClassFactory.createElement(Image.class, this.targetContainer);
			if(targetContainer.acceptAsChild(image))
			{
				String modelFolder = ((AbstractModelElement)this.targetContainer).getModel().getModelFolder();
				// The file name is derived from the image's name within the model folder. It is
				// registered on the image before the file is written.
				String fileName = FileUtils.getFileName(modelFolder, image.getName());
				image.addImage(fileName);

				File outputFile = new File(modelFolder, fileName);
				ImageLoader imageLoader = new ImageLoader();
				imageLoader.data = new ImageData[]{(ImageData)clipboardContents};
				// The PNG is written during construction, before the command is executed.
				imageLoader.save(outputFile.getAbsolutePath(), SWT.IMAGE_PNG);

				this.elementsToPaste.add(image);
			}
		}
	}

	@Override
	public String getCommandName()
	{
		return ActionLabels.pasteCommandName;
	}

}
