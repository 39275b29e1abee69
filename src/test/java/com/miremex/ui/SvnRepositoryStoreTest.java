/*
 * Adds three locations to the singleton SVN store from property sets with url, user and password
 * keys, the third reusing the first URL. The store keeps two entries, with the first one's user
 * and password replaced and its stored password not in plain text. That location is then removed
 * once, a second removal fails, and the remaining one reads back intact.
 */
package com.miremex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.osgi.InEquinox;

import java.util.Properties;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The SVN locations the check-out wizard remembers, with their users and hidden passwords.
 */
@RunWith(InEquinox.class)
public class SvnRepositoryStoreTest {

    @Test
    public void locationsAreRememberedOnceUpdatedAndRemoved() {
        SvnRepositoryStore store = SvnRepositoryStore.getInstance();
        store.addRepositoryFromProperties(location("file:///srv/a", "ann", "secret"));
        // typed with a slash at the end, it is the location that it names
        store.addRepositoryFromProperties(location("file:///srv/b/", "bob", "hidden"));
        assertTrue(store.containsRepository("file:///srv/b"));
        // Adding a known URL updates that entry and returns its credentials instead of adding a
        // third.
        SvnCredentials updated = store.addRepositoryFromProperties(location("file:///srv/a", "amy", "other"));
        assertEquals("amy", updated.getUser());
        // Slot 0 holds the first location; its raw stored value is not the plain password.
        assertNotEquals("other", InstanceScope.INSTANCE.getNode("com.xj.miremex.ui").get("Repository url password 0", ""));

        SvnCredentials[] repositories = store.getRepositories();
        assertEquals(2, repositories.length);
        // The updated entry keeps index 0 and its password reads back decrypted.
        assertEquals("other", repositories[0].getPassword());

        assertTrue(store.removeRepository("file:///srv/a"));
        assertFalse(store.removeRepository("file:///srv/a"));
        repositories = store.getRepositories();
        assertEquals(1, repositories.length);
        // The stored URL lacks the trailing slash that was typed.
        assertEquals("file:///srv/b", repositories[0].getUrl().toString());
        assertEquals("bob", repositories[0].getUser());
        assertEquals("hidden", repositories[0].getPassword());
    }

    /**
     * Builds properties in the shape the store reads: url, user and password.
     */
    private static Properties location(String url, String user, String password) {
        Properties properties = new Properties();
        properties.setProperty("url", url);
        properties.setProperty("user", user);
        properties.setProperty("password", password);
        return properties;
    }
}
