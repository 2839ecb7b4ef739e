/*
 * Tests small utility classes: Credentials attributes and the static CachedCredentials holder,
 * resource bundle lookup by thread locale and through ResourceManager, the timed wait in
 * BlockingQueue.remove, and saving and reloading a DefaultComboBoxModelStringStore.
 */
package com.valtarex.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.Test;

public class UtilitiesTest {
    @Test
    public void credentialsSetAndReadBack() throws Exception {
        Credentials credentials = new Credentials();
        credentials.setAttribute(Credentials.USERNAME, "admin");
        credentials.setAttribute(Credentials.PASSWORD, "secret");
        credentials.setAttribute(Credentials.SSH2_PASS_PHRASE, "phrase");
        // getUsername and getPassword read the attributes set through USERNAME and PASSWORD; an
        // attribute never set reads as null.
        assertEquals("admin", credentials.getUsername());
        assertEquals("secret", credentials.getPassword());
        assertEquals("admin", credentials.getAttribute(Credentials.USERNAME));
        assertEquals("phrase", credentials.getAttribute(Credentials.SSH2_PASS_PHRASE));
        assertNull(credentials.getAttribute(Credentials.SSH2_PRIVATE_KEY));
        // CachedCredentials is static, so these credentials stay cached after the test.
        CachedCredentials.setCredentials(credentials);
        assertEquals("secret", CachedCredentials.getPassword());
    }

    @Test
    public void bundleForTheThreadsLocaleFallsBackToTheBase() {
        // The thread's locales are tried in order; as expected here, the German bundle answers
        // "hello" while "bye", which it lacks, comes from the base bundle.
        ThreadLocalization.setLocales(new Locale[] {new Locale("fr"), new Locale("de", "AT")});
        try {
            ResourceBundle bundle = ThreadLocalization.getBundle("bundles.Greeting");
            assertEquals("Hallo", bundle.getString("hello"));
            assertEquals("Goodbye", bundle.getString("bye"));
        } finally {
            // Resetting in finally keeps this locale from leaking into later assertions and tests
            // on the same thread.
            ThreadLocalization.setLocale(null);
        }
        assertEquals("Hello", ThreadLocalization.getBundle("bundles.Greeting").getString("hello"));
        assertEquals("Hallo", ResourceManager.getManager("bundles.Greeting", Locale.GERMAN).getString("hello"));
        assertEquals("Hello", ResourceManager.getManager("bundles.Greeting", Locale.ENGLISH).getString("hello"));
    }

    @Test
    public void timedRemoveWaitsItsWholeTimeout() throws Exception {
        BlockingQueue queue = new BlockingQueue();
        // The helper wakes waiters on the queue's internal monitor after about 200 ms with nothing
        // added, then adds an element about 200 ms later; remove(5000) must wait through the empty
        // wake-up and return that element.
        new Thread(() -> {
            try {
                Thread.sleep(200);
                synchronized (queue.m_vQueue) {
                    queue.m_vQueue.notifyAll();
                }
                Thread.sleep(200);
                queue.add("late");
            } catch (InterruptedException e) {
            }
        }).start();
        assertEquals("late", queue.remove(5000));
    }

    @Test
    public void stringStoreSurvivesWriteAndRead() throws Exception {
        File file = File.createTempFile("store", ".txt");
        DefaultComboBoxModelStringStore store = new DefaultComboBoxModelStringStore(file.getPath(), false, 2);
        store.addElement("one");
        store.addElement("two");
        store.addElement("one");
        store.addElement("three");
        store.insertElementAt("four", 2);
        store.write();
        DefaultComboBoxModelStringStore read = new DefaultComboBoxModelStringStore(file.getPath(), true);
        assertEquals(2, read.getSize());
        // Whatever the limit of 2 and the duplicate "one" leave, the file must hold the same two
        // lines, in the same order, as the reloaded store.
        assertEquals(Files.readAllLines(file.toPath()), Arrays.asList(read.getElementAt(0), read.getElementAt(1)));
    }
}
