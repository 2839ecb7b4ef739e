/*
 * Checks that, with stream tracing on, bytes and chars sent through TraceOutputStream and
 * TraceWriter reach their target and are copied to a file named after the owner's class and the
 * stream name. It also checks that no such file appears once logging stops.
 */
package com.valtarex.lib.debug;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

public class TraceStreamsTest {
    @After
    public void stop() {
        Trace.stopLogging();
    }

    @Test
    public void loggedStreamsAreCopiedToTheirFile() throws Exception {
        File dir = Files.createTempDirectory("streams").toFile();
        Properties p = new Properties();
        p.setProperty(Trace.KEY_CONSOLE, "false");
        p.setProperty(Trace.KEY_FILE_NAME, new File(dir, "trace.log").getPath());
        // The streams setting turns on the per-stream copy files, which appear next to the trace
        // file.
        p.setProperty(Trace.KEY_STREAMS, "true");
        Trace.startLogging(p);

        ByteArrayOutputStream target = new ByteArrayOutputStream();
        TraceOutputStream out = new TraceOutputStream("rx", this, target);
        out.write(new byte[] {1, 2, 3});
        out.write(4);
        out.close();
        // Both the array and the single byte pass through, four bytes in all.
        assertEquals(4, target.size());
        assertEquals(new String(target.toByteArray()),
                new String(Files.readAllBytes(new File(dir, "TraceStreamsTest_rx.log").toPath())));

        StringWriter writer = new StringWriter();
        TraceWriter w = new TraceWriter("tx", this, writer);
        w.write("hello ");
        w.write("world".toCharArray());
        w.close();
        assertEquals("hello world", writer.toString());
        assertEquals("hello world", Files.readString(new File(dir, "TraceStreamsTest_tx.log").toPath()));

        Trace.stopLogging();
        // With logging stopped, the writer creates no copy file.
        new TraceWriter("off", this, new StringWriter()).close();
        assertEquals(false, new File(dir, "TraceStreamsTest_off.log").exists());
    }
}
