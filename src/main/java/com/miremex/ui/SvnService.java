package com.miremex.ui;

import com.xj.miremex.internal.wizards.svn.handlers.CommitEventHandler;
import com.xj.miremex.internal.wizards.svn.handlers.InfoHandler;
import com.xj.miremex.internal.wizards.svn.handlers.StatusHandler;
import com.xj.miremex.internal.wizards.svn.handlers.UpdateEventHandler;
import com.xj.miremex.internal.wizards.svn.handlers.WCEventHandler;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNConflictChoice;
import org.tmatesoft.svn.core.wc.SVNInfo;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatus;
import org.tmatesoft.svn.core.wc.SVNStatusType;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;
import org.tmatesoft.svn.core.wc.SVNWCClient;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * Singleton proxy for SVNClientManager 
 *
 */
public final class SvnService {
	
	/* Handlers part */
	private CommitEventHandler commitHandler;
	private UpdateEventHandler updateHandler;
	private WCEventHandler wcHandler;
	
	private static SvnService instance;
	private SVNClientManager clientManager;
	private String userName = "";
	private String password = "";
	
	
	private SvnService(){
		
		commitHandler = new CommitEventHandler();
		updateHandler = new UpdateEventHandler();
		wcHandler = new WCEventHandler();					
		// Created once with default options; calls made before setCredentials use the manager's
		// default authentication.
		clientManager = SVNClientManager.newInstance(SVNWCUtil.createDefaultOptions(true));
		clientManager.getCommitClient().setEventHandler(commitHandler);
		clientManager.getUpdateClient().setEventHandler(updateHandler);
		clientManager.getWCClient().setEventHandler(wcHandler);
	}
	
	/**
	 * Synchronized so two threads cannot both build the first instance.
	 */
	public static synchronized SvnService getInstance(){
		if(instance == null) instance = new SvnService();
		return instance;
	}
	
	
	/**
	 * Replaces the authentication manager for all later calls. The values are also kept for the
	 * getters.
	 */
	public void setCredentials(String username, String password) {
		this.userName = username;
		this.password = password;
		clientManager.setAuthenticationManager(SVNWCUtil.createDefaultAuthenticationManager(username,password));
			
	}
	
		
	/* services part */
	
   /* 
	* 
	* Returns the locations found directly under the repository location
	* passed as svnurl parameter.
	*  
	*/
	public List<SvnNamedUrl> listLocations(SVNURL svnurl) throws SVNException {
		InfoHandler ih = new InfoHandler();
		// IMMEDIATES limits the query to the location and its direct children, at HEAD.
		clientManager.getWCClient().doInfo(svnurl, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.IMMEDIATES, ih);
		return ih.getLocations();
	}
	
	/**
	 * Checks the immediate children of the location with an InfoHandler
	 *
	 * @param svnurl svn url to check
	 * @return the result of InfoHandler.hasAlp()
	 */
	public boolean hasAlpLocation(SVNURL svnurl) throws SVNException {
		InfoHandler ih = new InfoHandler();
		clientManager.getWCClient().doInfo(svnurl, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.IMMEDIATES, ih);
		return ih.hasAlp();
	}
	
	/*
	 * Checkouts a specified model to the local directory, including
	 * subdirectories if the recursive flag is set
	 * 
	 */
	public long checkout(SVNURL svnurl,File localPath,boolean recursive, IProgressMonitor monitor) throws SVNException {
		// Reset first so results from an earlier checkout or update are not mixed into this one.
		updateHandler.reset();
		updateHandler.setMonitor(monitor);
		
		SVNUpdateClient uc = clientManager.getUpdateClient();
		// Externals are fetched as well.
		uc.setIgnoreExternals(false);
		return uc.doCheckout(svnurl, localPath, SVNRevision.HEAD, SVNRevision.HEAD, 
							SVNDepth.fromRecurse(recursive), true);

	}
	
	/*
	 * gets WC info about the file/dir, or null if it cannot be read
	 * 
	 */
	
	public SVNInfo getInfo(File local) {
		 // Any SVNException gives null, so callers cannot tell an unversioned path from a read
		 // error.
		 SVNInfo info = null;
		 try {
			 info = clientManager.getWCClient().doInfo(local, SVNRevision.WORKING);
		 }
		 catch(SVNException e) {}
		 return info;
	}

	/*
	 * gets the status of the file tree in WC
	 * 
	 */
	public StatusHandler getStatus(File local) throws SVNException {
		final StatusHandler sh = new StatusHandler(false);
		// Covers the whole tree below local.
		clientManager.getStatusClient().doStatus(local, SVNRevision.HEAD, SVNDepth.INFINITY, false,
				false, false, true, sh, null);
		return sh;		
	}
	
	/*
	 * returns true if the file or directory is modified in WC vs BASE 
	 */
	public boolean isModified(File local) throws SVNException {
		SVNStatus status = clientManager.getStatusClient().doStatus(local, false);
		// Only STATUS_MODIFIED counts. Added, deleted or conflicted nodes return false.
		if (status.getNodeStatus() == SVNStatusType.STATUS_MODIFIED) return true;
		return false;
	}
	
	/*
	 * Checks does svnurl exist in the repository
	 */
	public boolean exists(SVNURL svnurl){
		// Any SVNException counts as not existing, including network or authentication failures.
		boolean check = true;
		SVNWCClient wc = clientManager.getWCClient();
		try {
			wc.doGetProperty(svnurl, null, SVNRevision.HEAD, SVNRevision.HEAD);
		} catch (SVNException e) {check = false;}
		
		return check;
	}

	/*
	 *  imports local folder to svn repository.
	 */
	public SVNCommitInfo importFiles(File folder, SVNURL svnurl, String message, boolean recursive) throws SVNException {
		return clientManager.getCommitClient().doImport(folder, svnurl, message, null,
				true, true, SVNDepth.fromRecurse(recursive));
	}
	
	public SVNCommitInfo commit(File[] paths, String message, IProgressMonitor monitor) throws SVNException {
		commitHandler.setMonitor(monitor);

		// Depth EMPTY commits only the paths listed, not their children.
		return clientManager.getCommitClient().doCommit(paths, false, message, null, null, false, false,
				SVNDepth.EMPTY);
		
	}
	
	public void add(File file, IProgressMonitor monitor) throws SVNException {
		// The working copy client's handler serves its other calls too, so it keeps the monitor only
		// for this one.
		wcHandler.setMonitor(monitor);
		try {
			// Depth EMPTY adds only the given file or directory, not its contents.
			clientManager.getWCClient().doAdd(file, false, false, false, SVNDepth.EMPTY, false, false);
		} finally {
			wcHandler.setMonitor(null);
		}
	}

	public void delete(File file, IProgressMonitor monitor) throws SVNException {
		wcHandler.setMonitor(monitor);
		try {
			clientManager.getWCClient().doDelete(file, false, false);
		} finally {
			wcHandler.setMonitor(null);
		}
	}
	
	/**
	 * Reset first; the returned handler is the shared instance and is reset by the next update or
	 * checkout.
	 */
	public UpdateEventHandler update(File local,IProgressMonitor monitor) throws SVNException {
		updateHandler.reset();
		updateHandler.setMonitor(monitor);
		
		clientManager.getUpdateClient().doUpdate(local, SVNRevision.HEAD, SVNDepth.INFINITY, true, false);
		return updateHandler;
		
	}
	
	public void resolve(File file, SVNConflictChoice choice) throws SVNException {
		clientManager.getWCClient().doResolve(file, SVNDepth.EMPTY, choice);
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}


	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}	
}
