/*
 * Runs the command-line tools PropertiesCompare, PropertiesReport and ResourceManager through
 * Run.main, which returns their captured output and exit code, on properties files written to temp
 * directories. The checks cover missing keys and changed values, optional report sections, walking
 * an original and a translated tree side by side, and the usage and error messages.
 */
package com.valtarex.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import com.valtarex.Run;

public class PropertiesToolsTest {
    /**
     * Creates missing parent directories first, as the report test writes into nested trees.
     */
    private static Path write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    @Test
    public void compareListsMissingKeysAndDifferences() throws Exception {
        Path dir = Files.createTempDirectory("cmp");
        Path a = write(dir.resolve("a.properties"), "same=1\nchanged=old\\nline\nonlyA=x\n");
        Path b = write(dir.resolve("b.properties"), "same=1\nchanged=new\nonlyB=y\n");
        String out = Run.main(PropertiesCompare.class, a.toString(), b.toString()).output;
        assertTrue(out, out.contains("Missing in second file: onlyA"));
        assertTrue(out, out.contains("  in second: onlyB = y"));
        assertTrue(out, out.contains("Missing in first file: onlyB"));
        // The file's escaped newline loads as a real newline and is printed escaped again, so the
        // value stays on one line of the report.
        assertTrue(out, out.contains("Different value: changed\n  first:  old\\nline\n  second: new"));
        // Three differences: onlyA, onlyB and changed; the equal key "same" is never printed.
        assertTrue(out, out.contains("Differences: 3"));
        assertFalse(out, out.contains("same"));

        // With only the third of the four flags true, only keys missing in the first file are
        // listed, and without their values.
        out = Run.main(PropertiesCompare.class, a.toString(), b.toString(), "false", "false", "true", "false").output;
        assertTrue(out, out.contains("Missing in first file: onlyB"));
        assertFalse(out, out.contains("onlyA"));
        assertFalse(out, out.contains("changed"));
        assertFalse(out, out.contains(" = "));
    }

    @Test
    public void reportWalksTheTreeAndFindsMissingFiles() throws Exception {
        Path base = Files.createTempDirectory("report");
        // Each file under original is compared with the file at the same relative path under
        // translated.
        write(base.resolve("original/ui/labels.properties"), "ok=OK\ncancel=Cancel\n");
        write(base.resolve("translated/ui/labels.properties"), "ok=Gut\ncancel=Cancel\n");
        write(base.resolve("original/ui/help.properties"), "help=Help\n");
        Run run = Run.main(PropertiesReport.class, base.toString());
        assertTrue(run.output, run.output.contains("File help.properties is missing in the translated tree"));
        assertTrue(run.output, run.output.contains("Second file: " + base.resolve("translated/ui/labels.properties")));
        assertTrue(run.output, run.output.contains("Different value: ok"));
        // Only "ok" differs in labels.properties; "cancel" has the same value in both trees.
        assertTrue(run.output, run.output.contains("Differences: 1"));

        assertTrue(Run.main(PropertiesReport.class).output.contains("Usage: PropertiesReport <basePath>"));
        run = Run.main(PropertiesReport.class, base.resolve("nowhere").toString());
        assertTrue(run.output, run.output.contains(" is not a directory"));
    }

    @Test
    public void resourceManagerPrintsKeysAndMissingKeys() throws Exception {
        // The first argument names a bundle on the test classpath; each further argument is a key
        // printed as "key -> value".
        Run run = Run.main(ResourceManager.class, "com.valtarex.lib.debug.TraceSettings", "button.ok", "no.such.key");
        assertEquals(0, run.exitCode);
        assertTrue(run.output, run.output.contains("button.ok -> OK"));
        assertTrue(run.output, run.output.contains("no.such.key -> ??? no.such.key ???"));
        // An unknown bundle prints every key with the same placeholder as a missing key.
        run = Run.main(ResourceManager.class, "no.such.Bundle", "key");
        assertTrue(run.output, run.output.contains("key -> ??? key ???"));
        run = Run.main(ResourceManager.class);
        assertEquals(1, run.exitCode);
        assertTrue(run.output, run.output.contains("Usage: java com.valtarex.lib.util.ResourceManager bundleName"));
    }
}
