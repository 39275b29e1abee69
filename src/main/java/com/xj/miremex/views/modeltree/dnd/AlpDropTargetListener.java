/*
 * Accepts files dragged in from outside the application and opens the .alp ones as projects. On
 * the win32 and wpf windowing systems, validate vetoes a drag by setting the detail to DROP_NONE
 * when it is not a file transfer or carries no .alp path, while on other systems it leaves the
 * event untouched. drop converts the native data to paths, and dropFiles filters them through
 * getAlpFiles and queues an OpenProjectsJob on the UI thread.
 */
package com.xj.miremex.views.modeltree.dnd;

import com.xj.miremex.actions.file.OpenProjectsJob;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class AlpDropTargetListener implements DropTargetListener 
{
    public void dragEnter(DropTargetEvent event) {}

    public void dragLeave(DropTargetEvent event) {}

    public void dragOperationChanged(DropTargetEvent event) 
    {
    	// The operation is checked again here and on every dragOver, so the veto in validate is
    	// applied each time the operation may change.
    	validate(event);
    }

    public void dragOver(DropTargetEvent event) 
    {
    	validate(event);
    }

    public void drop(DropTargetEvent event) 
    {
        if (FileTransfer.getInstance().isSupportedType(event.currentDataType)) 
        {
            // The conversion may give null; getAlpFiles turns that into an empty list.
            String[] fileNames = (String[]) FileTransfer.getInstance().nativeToJava(event.currentDataType);
            dropFiles(fileNames);
           return;
        }
    }

    public void dropAccept(DropTargetEvent event) {}

	public void validate(DropTargetEvent event)
	{
		if (Platform.getWS().equals(Platform.WS_WIN32) || Platform.getWS().equals(Platform.WS_WPF))
		{
			// From external sources nothing but FileTransfer can be dragged
	        if (FileTransfer.getInstance().isSupportedType(event.currentDataType)) 
	        {
	        	// Only .alp files may be dropped
	            String[] fileNames = (String[])FileTransfer.getInstance().nativeToJava(event.currentDataType);
	            // For {"a.alp", "b.txt"} the list holds one path and the drag is allowed, while
	            // for {"b.txt"} it is empty and the drop is refused.
	            if (getAlpFiles(fileNames).size() == 0)
	            	event.detail = DND.DROP_NONE;
	        }
	        else 
	        	event.detail = DND.DROP_NONE;
		}
	}

	public void dropFiles(String[] fileNames)
	{
		List<String> alpFiles = getAlpFiles(fileNames);
		// No emptiness check is made here, so a drop with no .alp paths still builds a job with an
		// empty array.
		final OpenProjectsJob job = new OpenProjectsJob(alpFiles.toArray(new String[alpFiles.size()]), false, true, true);
		// asyncExec defers the job until after drop has returned, running it later on the display
		// thread.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				try
				{
					// With fork and cancelable both false, the job runs on the UI thread and
					// cannot be cancelled from the progress dialog.
					PlatformUI.getWorkbench().getProgressService()
						.run(false, false, (IRunnableWithProgress) job);
				}
				catch (InvocationTargetException e)
				{
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				}
				catch (InterruptedException e)
				{
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				}
			}
		});
	}

	public List<String> getAlpFiles(String[] fileNames)
	{
		List <String> ret = new LinkedList<String>();
		// A null array yields an empty list instead of an exception.
		if (fileNames == null) return ret;
		for (String fileName : fileNames)
		{
			// The suffix test is case-sensitive, so "model.ALP" is skipped.
			if (fileName.endsWith(".alp"))
				ret.add(fileName);
		}
		return ret;
	}
}
