/*
 * Tests the static Trace logger: nothing is emitted before startLogging or after stopLogging, info
 * lines reach the console by default while fine lines need a setting, and a Properties object can
 * send output to a file with a chosen line format, context filter and stack traces. Trace keeps
 * its state statically and the tests swap System.out and System.err, so restore stops logging and
 * puts both streams back after every test.
 */
package com.valtarex.lib.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

public class TraceTest {
    private final PrintStream out = System.out;
    private final PrintStream err = System.err;

    @After
    public void restore() {
        Trace.stopLogging();
        System.setOut(out);
        System.setErr(err);
    }

    /**
     * Runs r with System.err or System.out replaced by an autoflushing buffer and returns what r
     * printed; the finally block restores the previous stream even when r throws.
     */
    private static String capture(boolean errStream, Runnable r) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream old = errStream ? System.err : System.out;
        if (errStream) System.setErr(new PrintStream(buffer, true)); else System.setOut(new PrintStream(buffer, true));
        try {
            r.run();
        } finally {
            if (errStream) System.setErr(old); else System.setOut(old);
        }
        return buffer.toString();
    }

    @Test
    public void silentUntilStartedAndAfterStopped() {
        assertFalse(Trace.isTraceEnabled());
        assertEquals("", capture(false, () -> Trace.logInfo("ctx", "before")));
        // A null Properties starts logging with default settings, which print info lines to the
        // console.
        Trace.startLogging(null);
        assertTrue(Trace.isTraceEnabled());
        assertTrue(capture(false, () -> Trace.logInfo("ctx", "during")).contains("ctx during"));
        assertEquals("", capture(false, () -> Trace.logFine("ctx", "fine is off by default")));
        Trace.stopLogging();
        assertEquals("", capture(false, () -> Trace.logInfo("ctx", "after")));
    }

    @Test
    public void fileOutputWithFormatFilterAndStackTrace() throws Exception {
        Path dir = Files.createTempDirectory("trace");
        File log = dir.resolve("t.log").toFile();
        Properties p = new Properties();
        p.setProperty(Trace.KEY_CONSOLE, "false");
        p.setProperty(Trace.KEY_FILE, "true");
        p.setProperty(Trace.KEY_FILE_NAME, log.getPath());
        p.setProperty(Trace.KEY_STACK, "true");
        p.setProperty(Trace.KEY_FORMAT, "context");
        // The context is padded to six characters and followed by one space, so "ab" is followed
        // by five spaces before its message and "err" by four.
        p.setProperty(Trace.KEY_CONTEXT_WIDTH, "6");
        // Exclusive filtering drops messages whose context is listed under KEY_FILTER_CONTEXT,
        // here "noisy".
        p.setProperty(Trace.KEY_FILTER, Trace.FILTER_EXCLUSIVE);
        p.setProperty(Trace.KEY_FILTER_CONTEXT, "noisy");
        Trace.startLogging(p);
        String console = capture(false, () -> {
            Trace.logInfo("ab", "kept");
            Trace.logInfo("noisy", "dropped");
            Trace.logError("err", "failed", new IllegalStateException("boom"));
        });
        Trace.stopLogging();
        Trace.logInfo("ab", "after stop");
        assertEquals("", console);
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals("ab     kept", lines.get(0));
        assertEquals("err    failed", lines.get(1));
        // With KEY_STACK true the error line is followed by the exception's stack trace, whose
        // first line names the exception and its message.
        assertTrue(lines.get(2).contains("IllegalStateException: boom"));
        assertFalse(String.join("\n", lines).contains("dropped"));
        assertFalse(String.join("\n", lines).contains("after stop"));

        // The second run writes to the same file: inclusive filtering keeps only "noisy", append
        // keeps the first run's lines and fine messages are turned on.
        p.setProperty(Trace.KEY_FILTER, Trace.FILTER_INCLUSIVE);
        p.setProperty(Trace.KEY_APPEND, "true");
        p.setProperty(Trace.KEY_STACK, "false");
        p.setProperty(Trace.KEY_FORMAT, "date time thread");
        p.setProperty(Trace.KEY_FINE, "true");
        Trace.startLogging(p);
        Trace.logInfo("noisy", "matched");
        Trace.logFine("noisy", "fine");
        Trace.logInfo("quiet", "not matched");
        Trace.logError("noisy", "no stack", new IllegalStateException("hidden"));
        Trace.stopLogging();
        // before counts every line of the first run, stack trace lines included, so the new lines
        // start at that index.
        int before = lines.size();
        lines = Files.readAllLines(log.toPath());
        // Three new lines: the info and fine "noisy" messages and the error without a stack; the
        // "quiet" message is filtered out.
        assertEquals(before + 3, lines.size());
        String thread = " [" + Thread.currentThread().getName() + "] ";
        // The "date time thread" format writes a millisecond timestamp, the thread name in
        // brackets and the message, with no context column.
        assertTrue(lines.get(before).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}" + Pattern.quote(thread + "matched")));
        assertTrue(lines.get(before + 1).endsWith(thread + "fine"));
        assertTrue(lines.get(before + 2).endsWith(" no stack"));
    }
}
