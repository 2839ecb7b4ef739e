/*
 * Checks VersionInfo against a jar made on the fly that holds the META-INF/version.txt written
 * under target/classes, so the build output must exist before this test runs.
 */
package com.valtarex.lib.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

public class VersionInfoTest {
    /** The version entry that the build writes, read back from a jar as VersionInfo reads the built one. */
    @Test
    public void readsTheBuildsVersionEntry() throws Exception {
        File jar = File.createTempFile("version", ".jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("META-INF/version.txt"));
            out.write(Files.readAllBytes(Paths.get("target/classes/META-INF/version.txt")));
        }
        // VersionInfo is handed the jar's path and reads the version entry from it.
        VersionInfo info = new VersionInfo(jar.getPath());
        assertEquals("1.0.0", info.getVersion());
        assertEquals("valtarex-lib-1.0.0.jar", info.getArchiveName());
        assertEquals("Valtarex", info.getCompanyName());
        assertTrue(info.getDateBuilt().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // A path to no file yields "unknown" rather than an exception.
        assertEquals("unknown", new VersionInfo(jar.getPath() + ".missing").getVersion());
    }
}
