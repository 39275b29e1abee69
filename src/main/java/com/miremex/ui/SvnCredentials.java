/*
 * Pairs a Subversion repository URL, kept by the superclass, with a user name and password that
 * can be read and replaced after construction; neither value is checked, so both may be null.
 */
package com.miremex.ui;

import org.tmatesoft.svn.core.SVNURL;

/**
 * A {@link SvnContentProvider} with a username and password.
 */
public class SvnCredentials extends SvnContentProvider {
	
	private String user;
	private String password;

	public SvnCredentials(SVNURL svnUrl, String user, String password) {
		super(svnUrl);
		this.user = user;
		this.password = password;
		
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	@Override
	public String toString() {
		return String.format("url: %s, user: %s, password: %s", svnUrl.toString(), user, password);
	}
}
