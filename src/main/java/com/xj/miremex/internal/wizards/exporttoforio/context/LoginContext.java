/*
 * Adds a token and a user to the inherited status fields; getPath throws NullPointerException if
 * user is null.
 */
package com.xj.miremex.internal.wizards.exporttoforio.context;

public class LoginContext extends SimpleContext {
	private UserContext user;
	private String token;
	
	public String getToken() {
		return token;
	}
	
	public String getPath() {
		return user.getPath();
	}
}
