package com.miremex.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.netbeans.lib.cvsclient.CVSRoot;

/**
 * A history of repositories visited in the MireMex client; and whether or not to
 * autosave passwords.
 * 
 */
public class RepositoryHistoryStore
{
	/** The maximum number of entries kept for the history store. */
	public static int maxHistory = 10;

	/** The default port, if no port appears in the repository string. */
	public static int defaultPort = 2401;

	/** The preference key for the repository location. */
	private static final String repositoryLocationKey = "Repository location ";

	/** The preference key prefix for the repository passwords. */
	private static final String repositoryPasswordKey = "Repository location password ";

	/** The preference key for storing if the password is to be saved or not. */
	private static final String autosavePasswordKey = "Autosave password";

	/** The preference key prefix for the comments history. */
	private static final String commentsHistoryKey = "Comments history ";

	/** The preference key prefix for the hosts history. */
	private static final String hostsHistoryKey = "Hosts history ";

	/** The preference key prefix for the paths history. */
	private static final String pathsHistoryKey = "Paths history ";

	/** The preference key prefix for the users history. */
	private static final String usersHistoryKey = "Users history ";

	/** The preference node all history entries are stored in. */
	private static final IEclipsePreferences preferences = new InstanceScope().getNode("com.xj.miremex.ui");

	private static final DesStringCipher cipher = new DesStringCipher();

	/**
	 * Returns an array which contains all available repositories.
	 * 
	 * @return repositories
	 * 
	 */
	public static CVSRoot[] getRepositories()
	{
		List list = new ArrayList();
		for (int i = 0; !"".equals(preferences.get((repositoryLocationKey + i), "")); i++)
		{
			list.add(CVSRoot.parse(preferences.get((repositoryLocationKey + i), "")));
		}
		return (CVSRoot[]) list.toArray(new CVSRoot[list.size()]);
	}

	/**
	 * Returns the password from the repository specified.
	 * 
	 * @param root
	 *            repository.
	 * @return password
	 */
	public static String getRepositoryPassword(CVSRoot root)
	{
		int pos = findRepository(root);
		String repositoryPassword = preferences.get((repositoryPasswordKey + pos), "");

		if (cipher != null)
		{
			repositoryPassword = cipher.decrypt(repositoryPassword);
		}
		return repositoryPassword;
	}

	/**
	 * Returns whether the specified repository is presented in the repositories
	 * history.
	 * 
	 * @param root
	 *            repository
	 * @return true - if it is exist, false - else.
	 * 
	 */
	public static boolean hasRepository(CVSRoot root)
	{
		if (findRepository(root) != -1)
		{
			return true;
		}
		return false;
	}

	/**
	 * Adds specified repository to the repositories history.
	 * 
	 * @param root
	 *            repository.
	 * 
	 * @return true - if operation was successfull, false - else.
	 * 
	 */
	public static boolean addRepository(CVSRoot root)
	{
		boolean result = false;
		if (!hasRepository(root))
		{
			storeRepository(root);
			result = true;
		}
		return result;
	}

	/**
	 * Adds specified repository to the repositories history.
	 * 
	 * @param root
	 *            repository.
	 * @param password
	 *            to repository.
	 * @return true - if operation was successfull, false - else.
	 * 
	 */
	public static boolean addRepositoryWithPassword(CVSRoot root, String password)
	{
		boolean result = false;
		if (!hasRepository(root))
		{
			storeRepositoryWithPassword(root, password);
			result = true;
		}
		return result;
	}

	/**
	 * Stores the repository.
	 * 
	 * @param root
	 *            repository
	 * 
	 */
	private static void storeRepository(CVSRoot root)
	{
		int pos = nextRepositoryIndex();
		String repository = toRepositoryString(root);
		preferences.put((repositoryLocationKey + pos), repository);
		String pass = root.getPassword();
		storePassword(pos, pass == null ? "" : pass);
	}

	/**
	 * Stores the repository with a password.
	 * 
	 * @param root
	 *            repository.
	 * @param password
	 * 
	 */
	private static void storeRepositoryWithPassword(CVSRoot root, String password)
	{
		int pos = nextRepositoryIndex();
		String repository = toRepositoryString(root);
		preferences.put((repositoryLocationKey + pos), repository);
		storePassword(pos, password);
	}

	/**
	 * Stores the password.
	 * 
	 * @param pos
	 *            The number of the repository.
	 * @param password
	 * 
	 */
	private static void storePassword(int pos, String password)
	{
		if (cipher != null)
		{
			preferences.put((repositoryPasswordKey + pos), cipher.encrypt(password));
		}
		else
		{
			preferences.put((repositoryPasswordKey + pos), password);
		}
	}

	/**
	 * Converts a CVSRoot object to a String.
	 * 
	 * @param root
	 *            CVSRoot
	 * @return CVSRoot as String
	 */
	public static String toRepositoryString(CVSRoot root)
	{
		// A local root, such as :local:/srv/cvs, has no user and host.
		if (root.isLocal())
			return ":" + root.getMethod() + ":" + root.getRepository();
		return ":" + root.getMethod() + ":" + root.getUserName() + "@" + root.getHostName()
				+ ((root.getPort() != defaultPort) && (root.getPort() != 0) ? (":" + root.getPort()) : ":")
				+ root.getRepository();
	}

	/**
	 * Returns an index of the given repository.
	 * 
	 * @param root
	 *            CVSRoot
	 * @return index of repository
	 * 
	 */
	private static int findRepository(CVSRoot root)
	{
		int pos = 0;
		boolean found = false;
		String repository = toRepositoryString(root);
		for (; !"".equals(preferences.get((repositoryLocationKey + pos), "")); pos++)
		{
			if (preferences.get((repositoryLocationKey + pos), "").equals(repository))
			{
				found = true;
				break;
			}
		}
		if (found == true)
		{
			return pos;
		}
		return -1;
	}

	/**
	 * Returns an index of last repository in the history.
	 * 
	 * @return last index of repository
	 * 
	 */
	private static int nextRepositoryIndex()
	{
		int pos = 0;
		for (; !"".equals(preferences.get((repositoryLocationKey + pos), "")); pos++)
		{
			;
		}
		return pos;
	}

	/**
	 * Defines if autosave is enabled for the repositories.
	 * 
	 * @param enable
	 *            AutosavePassword
	 * 
	 */
	public static void setAutosavePassword(boolean enable)
	{
		preferences.putBoolean(autosavePasswordKey, enable);
	}

	/**
	 * @return Autosave password.
	 * 
	 */
	public static boolean isAutosavePassword()
	{
		return preferences.getBoolean(autosavePasswordKey, false);
	}

	/**
	 * Adds new comment to comments history.
	 * 
	 * @param commits
	 *            available comments. (can be null)
	 * @param comment
	 *            comment to add.
	 * 
	 */
	public static void addComment(String[] commits, String comment)
	{
		if ((comment == null) || (comment.equals("")))
		{
			return;
		}

		List list = new ArrayList();
		Collections.addAll(list, commits == null ? getComments() : commits);
		if (!list.contains(comment))
		{
			pushComment(comment, list.size());
		}
	}

	/**
	 * Pushes comment to history.
	 * 
	 * @param comment
	 * @param num
	 *            index of last pushed comment.
	 * 
	 */
	private static void pushComment(String comment, int num)
	{
		int i;
		if (num >= maxHistory)
		{
			for (i = maxHistory - 2; i >= 0; i--)
			{
				String pushable = preferences.get((commentsHistoryKey + i), "");
				preferences.put((commentsHistoryKey + (i + 1)), pushable);
			}
		}
		else
		{
			for (i = num - 1; i >= 0; i--)
			{
				String pushable = preferences.get((commentsHistoryKey + i), "");
				preferences.put((commentsHistoryKey + (i + 1)), pushable);
			}
		}
		preferences.put((commentsHistoryKey + 0), comment);
	}

	/**
	 * @return comments
	 * 
	 */
	public static String[] getComments()
	{
		List list = new ArrayList();
		for (int i = 0; !"".equals(preferences.get((commentsHistoryKey + i), "")); i++)
		{
			list.add(preferences.get((commentsHistoryKey + i), ""));
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * Adds new host to hosts history.
	 * 
	 * @param hosts
	 *            available hosts. (can be null)
	 * @param host
	 *            host address to add.
	 * 
	 */
	public static void addHost(String[] hosts, String host)
	{
		if ((host == null) || (host.equals("")))
		{
			return;
		}

		List list = new ArrayList();
		Collections.addAll(list, hosts == null ? getHosts() : hosts);
		if (!list.contains(host))
		{
			pushHost(host, list.size());
		}
	}

	/**
	 * Pushes host address to history.
	 * 
	 * @param host
	 *            host address to add.
	 * @param num
	 *            index of last pushed host.
	 * 
	 */
	private static void pushHost(String host, int num)
	{
		int i;
		if (num >= maxHistory)
		{
			for (i = maxHistory - 2; i >= 0; i--)
			{
				String pushable = preferences.get((hostsHistoryKey + i), "");
				preferences.put((hostsHistoryKey + (i + 1)), pushable);
			}
		}
		else
		{
			for (i = num - 1; i >= 0; i--)
			{
				String pushable = preferences.get((hostsHistoryKey + i), "");
				preferences.put((hostsHistoryKey + (i + 1)), pushable);
			}
		}
		preferences.put((hostsHistoryKey + 0), host);
	}

	/**
	 * @return hosts
	 * 
	 */
	public static String[] getHosts()
	{
		List list = new ArrayList();
		for (int i = 0; !"".equals(preferences.get((hostsHistoryKey + i), "")); i++)
		{
			list.add(preferences.get((hostsHistoryKey + i), ""));
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * Adds new path to paths history.
	 * 
	 * @param paths
	 *            available paths (can be null)
	 * @param path
	 *            path to add.
	 * 
	 */
	public static void addPath(String[] paths, String path)
	{
		if ((path == null) || (path.equals("")))
		{
			return;
		}

		List list = new ArrayList();
		Collections.addAll(list, paths == null ? getPaths() : paths);
		if (!list.contains(path))
		{
			pushPath(path, list.size());
		}
	}

	/**
	 * Pushes paths to history.
	 * 
	 * @param path
	 * @param num
	 *            index of last pushed path in history.
	 * 
	 */
	private static void pushPath(String path, int num)
	{
		int i;
		if (num >= maxHistory)
		{
			for (i = maxHistory - 2; i >= 0; i--)
			{
				String pushable = preferences.get((pathsHistoryKey + i), "");
				preferences.put((pathsHistoryKey + (i + 1)), pushable);
			}
		}
		else
		{
			for (i = num - 1; i >= 0; i--)
			{
				String pushable = preferences.get((pathsHistoryKey + i), "");
				preferences.put((pathsHistoryKey + (i + 1)), pushable);
			}
		}
		preferences.put((pathsHistoryKey + 0), path);
	}

	/**
	 * @return paths
	 * 
	 */
	public static String[] getPaths()
	{
		List list = new ArrayList();
		for (int i = 0; !"".equals(preferences.get((pathsHistoryKey + i), "")); i++)
		{
			list.add(preferences.get((pathsHistoryKey + i), ""));
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * Adds new user to users history.
	 * 
	 * @param users
	 *            available users. (can be null)
	 * @param user
	 *            user to add.
	 * 
	 */
	public static void addUser(String[] users, String user)
	{
		if ((user == null) || (user.equals("")))
		{
			return;
		}

		List list = new ArrayList();
		Collections.addAll(list, users == null ? getUsers() : users);
		if (!list.contains(user))
		{
			pushUser(user, list.size());
		}
	}

	/**
	 * Pushes user to history.
	 * 
	 * @param user
	 * @param num
	 *            index of last pushed user.
	 * 
	 */
	private static void pushUser(String user, int num)
	{
		int i;
		if (num >= maxHistory)
		{
			for (i = maxHistory - 2; i >= 0; i--)
			{
				String pushable = preferences.get((usersHistoryKey + i), "");
				preferences.put((usersHistoryKey + (i + 1)), pushable);
			}
		}
		else
		{
			for (i = num - 1; i >= 0; i--)
			{
				String pushable = preferences.get((usersHistoryKey + i), "");
				preferences.put((usersHistoryKey + (i + 1)), pushable);
			}
		}
		preferences.put((usersHistoryKey + 0), user);
	}

	/**
	 * @return users
	 * 
	 */
	public static String[] getUsers()
	{
		List list = new ArrayList();
		for (int i = 0; !"".equals(preferences.get((usersHistoryKey + i), "")); i++)
		{
			list.add(preferences.get((usersHistoryKey + i), ""));
		}
		return (String[]) list.toArray(new String[list.size()]);
	}
}
