/*
 * A Response whose payload is an array of model definitions, printed element by element when
 * isOK() holds.
 */
package com.xj.miremex.internal.wizards.exporttortm.util;

import java.util.Arrays;

public class Models extends Response {
	private ModelDefinition[] data;

	public ModelDefinition[] getData() {
		return data;
	}

	@Override
	public String toString() {
		return "Models: " +  (isOK() ? Arrays.toString(data) : super.toString());
	}
}
