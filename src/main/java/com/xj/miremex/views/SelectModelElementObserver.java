package com.xj.miremex.views;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * This class is responsible for notifying all listeners of itself about 
 * model selection event
 * 
 */
public class SelectModelElementObserver
	implements IModelElementsView
{
	/**
	 * Default ListenerList ignores adding a listener that is already present.
	 */
	private ListenerList listeners;

	public SelectModelElementObserver()
	{
		listeners = new ListenerList();
	}

	@Override
	public void addSelectModelElementListener( ISelectModelElementListener listener )
	{
		listeners.add( listener );
	}

	@Override
	public void removeSelectModelElementListener( ISelectModelElementListener listener )
	{
		listeners.remove( listener );
	}

	/**
	 * Notifies all listeners that something was selected in some model.
	 * 
	 * @param ise the selected elements to inform
	 */
	public void notifyListeners( final IStructuredSelection ise )
	{
		// Snapshot of the listeners, so adding or removing during notification does not affect
		// this round.
		final Object[] array = listeners.getListeners();
		for( int i = 0; i < array.length; i++ )
		{
			final ISelectModelElementListener l = (ISelectModelElementListener)array[ i ];
			// SafeRunnable handles a listener's exception, so the remaining listeners are still
			// notified.
			SafeRunnable.run( new SafeRunnable()
			{
				@Override
				public void run()
				{
					l.selectModelElement( ise );
				}
			} );
		}
	}
}
