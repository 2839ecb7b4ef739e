/*
 * Drives the trace settings dialog on the Swing event thread. OK applies the chosen outputs,
 * timestamps and context filter to the running Trace, and a later Cancel leaves them as they were.
 */
package com.valtarex.lib.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** Needs a display (the README and .ci/run run the tests under Xvfb). */
public class JDialogTraceSettingsTest {
    private JDialogTraceSettings dialog;

    @After
    public void close() throws Exception {
        // Logging stops before the dialog is disposed, so the next test starts with no trace
        // running.
        Trace.stopLogging();
        SwingUtilities.invokeAndWait(() -> dialog.dispose());
    }

    @Test
    public void okStartsTraceWithTheChosenSettingsAndCancelChangesNothing() throws Exception {
        File log = File.createTempFile("dialog", ".log");
        Properties current = new Properties();
        current.setProperty(Trace.KEY_FILE_NAME, log.getPath());
        current.setProperty(Trace.KEY_STACK, "true");
        // Trace is started first so the dialog opens with these settings, which the selected stack
        // box shows.
        Trace.startLogging(current);
        // invokeAndWait runs the block on the event thread and rethrows any failure wrapped in
        // another exception, so assertions inside still fail the test.
        SwingUtilities.invokeAndWait(() -> {
            dialog = new JDialogTraceSettings(null, "Trace settings", false);
            assertTrue(dialog.jCheckBoxStack.isSelected());
            assertEquals(1, dialog.getContentPane().getComponentCount());
            assertEquals("OK", dialog.jButtonOK.getText());
            assertEquals("Log file", dialog.jCheckBoxOutputFile.getText());
            assertEquals("Drop matching lines", dialog.jComboBoxFilter.getItemAt(2));
            assertTrue(dialog.jCheckBoxOutputConsole.isSelected());
            assertTrue(dialog.jCheckBoxDate.isSelected());
            assertFalse(dialog.jCheckBoxOutputFile.isSelected());
            dialog.jCheckBoxOutputConsole.setSelected(false);
            dialog.jCheckBoxOutputFile.setSelected(true);
            dialog.jCheckBoxDate.setSelected(false);
            dialog.jCheckBoxTime.setSelected(false);
            // Index 2 is the drop filter, and with context noisy, lines logged under that context
            // are left out.
            dialog.jComboBoxFilter.setSelectedIndex(2);
            dialog.jTextFieldContext.setText("noisy");
            dialog.jButtonOK.doClick();
        });
        Trace.logInfo("noisy", "dropped");
        Trace.logInfo("kept", "line");
        // Only the kept line reaches the file, with no date or time prefix because both boxes were
        // cleared.
        assertEquals(List.of("kept line"), Files.readAllLines(log.toPath()));

        SwingUtilities.invokeAndWait(() -> {
            // A new dialog reads back the settings that OK applied.
            dialog = new JDialogTraceSettings(null, "Trace settings", false);
            assertTrue(dialog.jCheckBoxOutputFile.isSelected());
            assertFalse(dialog.jCheckBoxDate.isSelected());
            assertEquals(2, dialog.jComboBoxFilter.getSelectedIndex());
            assertEquals("noisy", dialog.jTextFieldContext.getText());
            dialog.jComboBoxFilter.setSelectedIndex(0);
            // Cancel discards the switch to filter index 0, so the noisy line below is still
            // dropped.
            dialog.jButtonCancel.doClick();
        });
        Trace.logInfo("noisy", "still dropped");
        assertEquals(List.of("kept line"), Files.readAllLines(log.toPath()));
    }
}
