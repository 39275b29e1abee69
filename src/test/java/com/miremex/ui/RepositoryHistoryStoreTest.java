/*
 * Exercises the static store behind the CVS dialogs. It turns parsed CVSRoots back into strings,
 * with a port, without one, and for the local method. It adds a repository with its password once,
 * then checks the comment history's order, repeats and ten-entry cap. Both tests write to the
 * shared instance preferences, so the new repository is read from the end of the list rather than
 * from index zero.
 */
package com.miremex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.osgi.InEquinox;

import java.util.Arrays;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.netbeans.lib.cvsclient.CVSRoot;

/**
 * The CVS repositories, with their hidden passwords, and the commit comments that the CVS dialogs
 * remember.
 */
@RunWith(InEquinox.class)
public class RepositoryHistoryStoreTest {

    @Test
    public void repositoryIsRememberedOnceWithItsPasswordHiddenAndReadBackWithItsPort() {
        CVSRoot root = CVSRoot.parse(":pserver:ann@cvs.localhost:/srv/models");
        assertEquals(":pserver:ann@cvs.localhost:/srv/models", RepositoryHistoryStore.toRepositoryString(root));
        CVSRoot withPort = CVSRoot.parse(":pserver:ann@cvs.localhost:2402/srv/models");
        assertEquals(":pserver:ann@cvs.localhost:2402/srv/models", RepositoryHistoryStore.toRepositoryString(withPort));
        // Round trip: the string parses back to the same port 2402 and path.
        CVSRoot stored = CVSRoot.parse(RepositoryHistoryStore.toRepositoryString(withPort));
        assertEquals(2402, stored.getPort());
        assertEquals("/srv/models", stored.getRepository());
        CVSRoot local = CVSRoot.parse(":local:/srv/cvs");
        assertEquals(":local:/srv/cvs", RepositoryHistoryStore.toRepositoryString(local));

        assertTrue(RepositoryHistoryStore.addRepositoryWithPassword(root, "secret"));
        // A second add of the same root returns false and keeps the first password, as the next
        // assertion shows.
        assertFalse(RepositoryHistoryStore.addRepositoryWithPassword(root, "other"));
        assertEquals("secret", RepositoryHistoryStore.getRepositoryPassword(root));
        CVSRoot[] repositories = RepositoryHistoryStore.getRepositories();
        int index = repositories.length - 1;
        assertEquals("/srv/models", repositories[index].getRepository());
        // The raw value under the indexed password key differs from the plain password, so it is
        // stored encoded.
        assertNotEquals("secret", InstanceScope.INSTANCE.getNode("com.xj.miremex.ui").get("Repository location password " + index, ""));
    }

    @Test
    public void commentsAreKeptNewestFirstWithoutRepeatsAndAtMostTen() {
        // Comments 0 to 11 are added; newest first and capped at ten, that leaves 11 down to 2.
        for (int i = 0; i < 12; i++) {
            RepositoryHistoryStore.addComment(null, "comment " + i);
        }
        // Adding comment 5 again changes nothing, because it is already listed: the asserts show
        // it neither moves to the front nor pushes comment 2 out.
        RepositoryHistoryStore.addComment(null, "comment 5");
        String[] comments = RepositoryHistoryStore.getComments();
        assertEquals(10, comments.length);
        assertArrayEquals(new String[] { "comment 11", "comment 10", "comment 9" }, Arrays.copyOf(comments, 3));
        assertEquals("comment 2", comments[9]);
    }
}
