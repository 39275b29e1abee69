/*
 * Lets a file copy ask whether an existing target file may be overwritten by the source.
 */
package com.xj.miremex.views.modeltree.commands;

import java.io.File;

public interface ICopyHandler
{
	public boolean overwrite(File source, File target);
}
