/*
 * Keeps a list of SVN repository locations with their usernames and passwords, a flag for saving
 * passwords, and a history of commit comments, all as string entries in one instance-scope
 * preference node. Each repository is stored under three keys that share an index suffix starting
 * at 0, and every reader walks the indices until it meets an absent or empty URL, so the list ends
 * at the first gap. Passwords go through the cipher on each write and read. The public
 * synchronized methods run under the singleton's lock, while updateUsername, updatePassword and
 * the comment methods do not take it.
 */
package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;

public class SvnRepositoryStore {
    /**
     * Created lazily by the synchronized getInstance, so only one store exists per class loader.
     */
    private static SvnRepositoryStore instance;

    /**
     * Public and not final, so other code can change the cap; insertComment reads it each time it
     * runs.
     */
    public static int MAX_HISTORY_SIZE = 10;

    public static final String EMPTY_VALUE = "";

    private static final String URL_KEY_PREFIX = "Repository url ";
    private static final String USERNAME_KEY_PREFIX = "Repository url username ";
    private static final String PASSWORD_KEY_PREFIX = "Repository url password ";
    private static final String AUTOSAVE_PASSWORD_KEY = "Autosave password";
    private static final String COMMENTS_HISTORY_KEY_PREFIX = "Comments history ";

    private IEclipsePreferences preferences;
    private DesStringCipher passwordCipher = new DesStringCipher();

    private SvnRepositoryStore() {
        preferences = InstanceScope.INSTANCE.getNode("com.xj.miremex.ui");
    }

    public synchronized static SvnRepositoryStore getInstance() {
        if (instance == null) {
            instance = new SvnRepositoryStore();
        }
        return instance;
    }

    /**
     * Builds one SvnCredentials for each stored URL, decrypting passwords on the way; a URL that
     * SVNURL cannot parse is logged and skipped, so the array can be shorter than the stored count
     * and its positions need not match storage indices.
     */
    public synchronized SvnCredentials[] getRepositories() {
        List<SvnCredentials> result = new ArrayList<SvnCredentials>();
        String[] urls = getRepositoryUrls();
        for (int i = 0; i < urls.length; i++) {
            String username = getRepositoryUsername(i);
            String password = getRepositoryPassword(i);
            try {
                result.add(new SvnCredentials(SVNURL.parseURIEncoded(urls[i]), username, password));
            } catch (SVNException e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            }
        }
        return result.toArray(new SvnCredentials[result.size()]);
    }

    /**
     * Keeps indices contiguous by moving every later entry down one slot and then deleting the
     * three keys of the last slot. Example: entries 0, 1 and 2 with index 1 removed gives slot 1
     * the values of slot 2, then the keys of slot 2 are removed; moved passwords are decrypted and
     * re-encrypted.
     */
    public synchronized boolean removeRepository(String url) {
        boolean removed = false;
        int index = indexOfRepository(url);
        if (index != -1) {
            removed = true;
            int count = getRepositoryCount();
            for (int i = index; i < count - 1; i++) {
                String nextUrl = preferences.get(URL_KEY_PREFIX + (i + 1), EMPTY_VALUE);
                preferences.put(URL_KEY_PREFIX + i, nextUrl);
                setRepositoryUsername(i, getRepositoryUsername(i + 1));
                setRepositoryPassword(i, getRepositoryPassword(i + 1));
            }
            preferences.remove(URL_KEY_PREFIX + (count - 1));
            preferences.remove(USERNAME_KEY_PREFIX + (count - 1));
            preferences.remove(PASSWORD_KEY_PREFIX + (count - 1));
        }
        return removed;
    }

    /**
     * Stops at the first index whose URL entry is absent or empty, the same end rule used by
     * getRepositoryCount and indexOfRepository.
     */
    private String[] getRepositoryUrls() {
        List<String> urls = new ArrayList<String>();
        int i = 0;

        while (!EMPTY_VALUE.equals(preferences.get(URL_KEY_PREFIX + i, EMPTY_VALUE))) {
            urls.add(preferences.get(URL_KEY_PREFIX + i, EMPTY_VALUE));
            i++;
        }
        return urls.toArray(new String[urls.size()]);
    }

    /**
     * An absent entry hands the empty default string to decrypt.
     */
    private String getRepositoryPassword(int index) {
        String password = preferences.get(PASSWORD_KEY_PREFIX + index, EMPTY_VALUE);
        if (passwordCipher != null) {
            password = passwordCipher.decrypt(password);
        }
        return password;
    }

    private void setRepositoryPassword(int index, String password) {
        preferences.put(PASSWORD_KEY_PREFIX + index,
                passwordCipher != null ? passwordCipher.encrypt(password) : password);
    }

    private String getRepositoryUsername(int index) {
        return preferences.get(USERNAME_KEY_PREFIX + index, EMPTY_VALUE);
    }

    private void setRepositoryUsername(int index, String username) {
        preferences.put(USERNAME_KEY_PREFIX + index, username);
    }

    private boolean hasRepository(String url) {
        int index = indexOfRepository(url);
        return index != -1;
    }

    /**
     * Returns true only when the URL was not stored yet and has been appended; the duplicate test
     * is exact string equality, so URLs that differ only by a trailing slash count as different.
     */
    public synchronized boolean addRepository(String url, String username, String password) {
        boolean exists = hasRepository(url);
        if (!exists) {
            insertRepository(url, username, password);
        }
        return !exists;
    }

    /**
     * Returns false and writes nothing when the URL is not stored.
     */
    public boolean updateUsername(String url, String username) {
        int index = indexOfRepository(url);
        boolean found = index != -1;
        if (found) {
            setRepositoryUsername(index, username);
        }
        return found;
    }

    public boolean updatePassword(String url, String password) {
        int index = indexOfRepository(url);
        boolean found = index != -1;
        if (found) {
            setRepositoryPassword(index, password);
        }
        return found;
    }

    /**
     * Appends at the first free index; an empty URL would be read as the end of the list and would
     * be overwritten by the next insert.
     */
    private void insertRepository(String url, String username, String password) {
        int count = getRepositoryCount();
        preferences.put(URL_KEY_PREFIX + count, url);
        setRepositoryUsername(count, username);
        setRepositoryPassword(count, password);
    }

    public boolean containsRepository(String url) {
        int result = indexOfRepository(url);
        if (result != -1) {
            return true;
        } else return false;
    }

    /**
     * Linear scan with exact equals over the contiguous entries; returns -1 when no entry matches.
     */
    private int indexOfRepository(String url) {
        int i = 0;
        boolean found = false;
        while (!EMPTY_VALUE.equals(preferences.get(URL_KEY_PREFIX + i, EMPTY_VALUE))) {
            if (preferences.get(URL_KEY_PREFIX + i, EMPTY_VALUE).equals(url)) {
                found = true;
                break;
            }
            i++;
        }
        return found ? i : -1;
    }

    /**
     * The count equals the index of the first absent or empty URL.
     */
    private int getRepositoryCount() {
        int i = 0;
        while (!EMPTY_VALUE.equals(preferences.get(URL_KEY_PREFIX + i, EMPTY_VALUE))) {
            i++;
        }
        return i;
    }

    public void setAutosavePassword(boolean autosavePassword) {
        preferences.putBoolean(AUTOSAVE_PASSWORD_KEY, autosavePassword);
    }

    public boolean isAutosavePassword() {
        // Reads false when the flag has never been set.
        return preferences.getBoolean(AUTOSAVE_PASSWORD_KEY, false);
    }


    /**
     * Ignores null, empty and already stored comments; any other comment becomes the newest entry
     * at slot 0.
     */
    public void addComment(String comment) {
        if (comment == null || EMPTY_VALUE.equals(comment)) {
            return;
        }
        String[] array = getComments();
        int size = array.length;
        List<String> comments = new ArrayList<String>();
        Collections.addAll(comments, array);
        if (!comments.contains(comment)) {
            insertComment(comment, size);
        }
    }

    /**
     * Copies entries up one slot starting from the highest, so each value is read before it is
     * overwritten. With MAX_HISTORY_SIZE 10 and 10 entries, the loop starts at slot 8 and moves 8
     * to 9 down to 0 to 1, so the old slot 9 is lost; with 3 entries, slots 2, 1 and 0 move to 3,
     * 2 and 1.
     */
    private void insertComment(String comment, int size) {
        if (size >= MAX_HISTORY_SIZE) {
            for (int i = MAX_HISTORY_SIZE - 2; i >= 0; i--) {
                String tmp = preferences.get(COMMENTS_HISTORY_KEY_PREFIX + i, EMPTY_VALUE);
                preferences.put(COMMENTS_HISTORY_KEY_PREFIX + (i + 1), tmp);
            }
        } else {
            for (int i = size - 1; i >= 0; i--) {
                String tmp = preferences.get(COMMENTS_HISTORY_KEY_PREFIX + i, EMPTY_VALUE);
                preferences.put(COMMENTS_HISTORY_KEY_PREFIX + (i + 1), tmp);
            }
        }
        preferences.put(COMMENTS_HISTORY_KEY_PREFIX + 0, comment);
    }

    /**
     * Returns the entries newest first, stopping at the first absent or empty slot.
     */
    public String[] getComments() {
        List<String> comments = new ArrayList<String>();
        int i = 0;
        while (!EMPTY_VALUE.equals(preferences.get(COMMENTS_HISTORY_KEY_PREFIX + i, EMPTY_VALUE))) {
            comments.add(preferences.get(COMMENTS_HISTORY_KEY_PREFIX + i, EMPTY_VALUE));
            i++;
        }
        return comments.toArray(new String[comments.size()]);
    }

    /**
     * Reads the url, user and password properties; a URL that SVNURL cannot parse leaves as an
     * unchecked SVNException through rethrow.
     */
    public synchronized SvnCredentials addRepositoryFromProperties(Properties props) {
        SVNURL url = null;

        String repoUrl = props.getProperty("url");
        String user = props.getProperty("user");
        String password = props.getProperty("password");

        try {
            url = SVNURL.parseURIEncoded(repoUrl);
        } catch (SVNException e) {
            throw rethrow(e);
        }
        // kept in the form that SVNURL gives, such as with no trailing slash, by which the
        // locations are looked up
        repoUrl = url.toString();
        // A URL already stored keeps its index and has both its username and its password
        // replaced.
        if (indexOfRepository(repoUrl) == -1) {
            addRepository(repoUrl, user, password);
        } else {
            updateUsername(repoUrl, user);
            updatePassword(repoUrl, password);
        }

        // The returned credentials hold the password as given, not its encrypted stored form.
        return new SvnCredentials(url, user, password);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        // The cast is unchecked and erased at run time, so the original exception propagates
        // unchanged, and the RuntimeException return type lets callers write throw rethrow(e) to
        // satisfy the compiler.
        throw (T) t;
    }
}
