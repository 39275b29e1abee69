/*
 * Gives Gson a new, empty UserContext on each call, ignoring the type argument.
 */
package com.xj.miremex.internal.wizards.exporttoforio.context;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class UserContextInstanceCreator implements InstanceCreator<UserContext> {
	public UserContext createInstance(Type type) {
		return new UserContext();
	}
}
