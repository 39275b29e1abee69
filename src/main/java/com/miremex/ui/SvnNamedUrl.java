/*
 * Pairs a Subversion repository URL, kept by the superclass, with a name that can be replaced
 * later.
 */
package com.miremex.ui;

import org.tmatesoft.svn.core.SVNURL;

/**
 * A {@link SvnContentProvider} with a name.
 */
public class SvnNamedUrl extends SvnContentProvider {
	
	private String name; 

	public SvnNamedUrl(SVNURL svnUrl, String name) {
		super(svnUrl);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
