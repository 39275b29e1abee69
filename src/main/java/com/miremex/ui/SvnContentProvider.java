/*
 * Workbench adapter that lists the child locations under one fixed SVN URL for a lazily filled
 * tree. fetchDeferredChildren applies any credentials carried by the parent element to the shared
 * SvnService, then lists the locations and hands them to the collector. While authentication fails
 * for a credentials element, it prompts again and retries. The label and icon methods tell
 * repository roots, which are SvnCredentials, apart from child SvnNamedUrl entries.
 */
package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.progress.IElementCollector;
import org.tmatesoft.svn.core.SVNAuthenticationException;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;

/**
 * Deferred adapter that lists the entries of an SVN location.
 * 
 */
public class SvnContentProvider implements SvnUrlAdapter
{
	protected SVNURL svnUrl = null;

	/**
	 * Creates an instance of this provider with a specific SVNURL.
	 * 
	 * @param svnUrl
	 *            {@link SVNURL}
	 * @see SVNURL
	 * 
	 */
	public SvnContentProvider(SVNURL svnUrl)
	{
		this.svnUrl = svnUrl;
	}

	/**
	 * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#fetchDeferredChildren(java.lang.Object,
	 *      org.eclipse.ui.progress.IElementCollector,
	 *      org.eclipse.core.runtime.IProgressMonitor)
	 * 
	 */
	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor)
	{
		// Elements that are not SVN adapters get an empty child list, so the collector still
		// receives a result.
		if (!(object instanceof SvnUrlAdapter))
		{
			collector.add(new Object[] {}, monitor);
			return;
		}

		boolean isCredentialsObject = object instanceof SvnCredentials;
		if (isCredentialsObject)
		{
			SvnCredentials cred = (SvnCredentials) object;
			SvnService.getInstance().setCredentials(cred.getUser(), cred.getPassword());
		}
		boolean tryAgain = false;
		do
		{
			tryAgain = false;
			try
			{
				// Lists the svnUrl held by this provider, not the URL of the element passed in.
				List items = SvnService.getInstance().listLocations(svnUrl);
				collector.add(items.toArray(new SvnNamedUrl[items.size()]), monitor);
			}
			catch (SVNAuthenticationException ae)
			{
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ae);
				if (isCredentialsObject)
				{
					SvnCredentials cred = (SvnCredentials) object;
					String[] ss = SvnCommitDialog.promptSvnUrl(cred.getUrl(), cred.getUser(), cred.getPassword());
					// A null or wrong-size answer ends the loop, and the error is shown.
					if (ss == null || ss.length != 2)
					{
						SvnCommitDialog.showErrorOnUi(ae);
					}
					else
					{
						// retry with the newly entered user name and password
						tryAgain = true;
						SvnService.getInstance().setCredentials(ss[0], ss[1]);
						cred.setUser(ss[0]);
						// The new values are also written to the element, so later fetches and
						// prompts start from them.
						cred.setPassword(ss[1]);
					}
				}
				else
				{
					SvnCommitDialog.showErrorOnUi(ae);
				}
			}
			catch (SVNException se)
			{
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), se);
				// Other SVN failures are shown once with no retry, which leaves the collector
				// without children.
				SvnCommitDialog.showErrorOnUi(se);
			}
		} while (tryAgain);

	}

	/**
	 * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#isContainer()
	 * 
	 */
	public boolean isContainer()
	{
		return false;
	}

	/**
	 * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#getRule(java.lang.Object)
	 * 
	 */
	public ISchedulingRule getRule(Object object)
	{
		/* we have no any rule for ourselves */
		return null;
	}

	/**
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getChildren(java.lang.Object)
	 * 
	 */
	public Object[] getChildren(Object object)
	{
		// Returns null because children arrive only through fetchDeferredChildren.
		return null;
	}

	/**
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
	 * 
	 */
	public ImageDescriptor getImageDescriptor(Object object)
	{
		return object instanceof SvnCredentials ? CheckoutWizard.repositoryIcon : CheckoutWizard.folderIcon;
	}

	/**
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
	 * 
	 */
	public String getLabel(Object object)
	{
		String repository = null;
		if (object instanceof SvnCredentials)
		{
			repository = ((SvnCredentials) object).getUrl().toString();
		}
		else
		{
			repository = ((SvnNamedUrl) object).getName();
			// Only the last path segment is shown; for example, a name of trunk/models/a gives the
			// label a. Any element that is not SvnCredentials must be an SvnNamedUrl, or the cast
			// fails.
			repository = new File(repository).getName();
		}
		return repository;
	}

	/**
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getParent(java.lang.Object)
	 * 
	 */
	public Object getParent(Object object)
	{
		return null;
	}

	/**
	 * @see com.miremex.ui.SvnUrlAdapter#getUrl()
	 * 
	 */
	@Override
	public SVNURL getUrl()
	{
		return svnUrl;
	}
}
