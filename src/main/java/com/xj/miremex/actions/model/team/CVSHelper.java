/*
 * Reads a project's CVS administrative folder, the CVS subdirectory with its Entries, Repository
 * and Root files, through static methods that share no state. isAlreadyShared requires all three
 * files. getRoot and getRepository return the first line of their file, or null when the file is
 * missing or empty, and log IO errors instead of throwing them. getFileRevision looks a name up in
 * an Entries file, and getUserName parses the user part of a root string such as the one getRoot
 * returns.
 */
package com.xj.miremex.actions.model.team;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.netbeans.lib.cvsclient.admin.Entry;

public class CVSHelper 
{
	public static boolean isAlreadyShared(String projectDir)
	{
		String entriesPath = projectDir + System.getProperty("file.separator") + "CVS"
				+ System.getProperty("file.separator") + "Entries";
		String repositoryPath = projectDir + System.getProperty("file.separator") + "CVS"
				+ System.getProperty("file.separator") + "Repository";
		String rootPath = projectDir + System.getProperty("file.separator") + "CVS"
				+ System.getProperty("file.separator") + "Root";
		
		File entries = new File(entriesPath);
		File repository = new File(repositoryPath);
		File root = new File(rootPath);
		
		// Any one missing file is enough to report the project as not shared.
		if (entries.exists() && repository.exists() && root.exists()) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Returns the revision from the first Entries line whose name equals fileName, or null when
	 * the file is missing or no line matches. IO errors reach the caller.
	 */
	public static String getFileRevision(String fileName, String entriesPath) throws IOException
	{
		try {
			String revision = null;
			
			File file = new File(entriesPath);
			
			if (file.exists()) {
				BufferedReader in = null;
				
				try {
					in = new BufferedReader(new FileReader(entriesPath));
					String str;
					
					while ((str = in.readLine()) != null) {
						// Each line is parsed by the NetBeans CVS client's Entry class, and lines
						// that yield no name are skipped.
						Entry entry = new Entry(str);
						String name = entry.getName();
						
						if (name != null && name.equals(fileName)) {
							revision = entry.getRevision();
							break;
						}
					}
				}
				finally {
					if (in != null) {
						in.close();
					}
				}
			}
			return revision;
		}
		catch (Throwable t) {
			// rethrown unchanged although the method declares no checked exceptions
			throw sneakyThrow(t);
		}
	}
	
	public static String getRoot(String projectDir)
	{
		String root = null;
		
		try {
			String rootPath = projectDir + System.getProperty("file.separator")
				+ "CVS" + System.getProperty("file.separator") + "Root";
			File rootFile = new File(rootPath);
			
			if (rootFile.exists()) {
				BufferedReader in = null;
				
				try {
					in = new BufferedReader(new FileReader(rootFile));
					String str;
					
					// The loop exits after the first line, so an empty file leaves root null.
					while ((str = in.readLine()) != null) {
						root = str;
						break;
					}
				}
				finally {
					if (in != null) {
						in.close();
					}
				}
			}
		}
		catch (IOException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		return root;
	}
	
	public static String getRepository(String projectDir)
	{
		String repository = null;
		
		try {
			String repositoryPath = projectDir + System.getProperty("file.separator")
				+ "CVS" + System.getProperty("file.separator") + "Repository";
			File repositoryFile = new File(repositoryPath);
			
			if (repositoryFile.exists()) {
				BufferedReader in = null;
				
				try {
					in = new BufferedReader(new FileReader(repositoryPath));
					String str;
					
					while ((str = in.readLine()) != null) {
						repository = str;
						break;
					}
				}
				finally {
					if (in != null) {
						in.close();
					}
				}
			}
		}
		catch (IOException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		return repository;
	}
	
	/**
	 * Skips a leading colon and the first colon-delimited field, then takes the text up to the at
	 * sign. For ":pserver:user@host:/repo" the index is 9 after the second colon, the third loop
	 * stops at 14, and substring(9, 13) gives "user". Without an at sign it returns an empty
	 * string. root must be non-null and non-empty, since charAt(0) is read first.
	 */
	public static String getUserName(String root)
	{
		int length = root.length();
		int i = 0;
		
		while (root.charAt(i++) == ':' && i < length) {
		}
		
		while (root.charAt(i++) != ':' && i < length) {
		}
		
		int m = i;
		
		while (root.charAt(i++) != '@' && i < length) {
		}
		
		String userName = root.substring(m, i - 1);
		
		if (root.contains("@")) {
			return userName;
		}
		else {
			return "";
		}
	}

	/**
	 * The cast to T is unchecked and erased, so the throwable is thrown as it is, without
	 * wrapping. The return type only lets callers write throw, since the method never returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		throw (T) t;
	}
}
