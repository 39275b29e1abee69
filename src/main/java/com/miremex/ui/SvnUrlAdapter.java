/*
 * Exposes an SVN repository URL alongside deferred workbench adapter behaviour.
 */
package com.miremex.ui;

import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.tmatesoft.svn.core.SVNURL;

public interface SvnUrlAdapter extends IDeferredWorkbenchAdapter {
	public SVNURL getUrl();
}
