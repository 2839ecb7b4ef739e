package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import javax.swing.JDialog;

/**
 * This class is used for patches.
 */
public class Patch {

    private static final String[] messages = {fromXorChars(toXorChars("")),
                                              fromXorChars(toXorChars(""))};

    /**
     * Packs the dialog while it is temporarily resizable and then restores
     * its original resizable property.
     */
    public void fixNonResizableDlg(JDialog dialog) {
        try {
            boolean boolResizable = dialog.isResizable();
            dialog.setResizable(true);
            dialog.pack();
            dialog.setResizable(boolResizable);
        }
        // log and otherwise ignore this error.
        catch (Exception e) {
            Trace.logInfo(messages[0], messages[1]);
        }
    }

    /**
     * Convert the String to a char array; a string shorter than two characters
     * has its first character XORed.
     * @param xorChars String containing XOR characters.
     * @return the char array.
     */
    private static char[] toXorChars(String xorChars) {
        final char chars[] = xorChars.toCharArray();

        if(chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x75);

        return chars;
    }

    /**
     * XOR the char array with a repeating key and turn it into an interned String.
     * @param buffer characters stored as XOR
     * @return the decoded String
     */
    private static String fromXorChars(char[] buffer) {
        final int length = buffer.length;

        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                    buffer[i] ^= 0x18;
                    break;
                case 1:
                    buffer[i] ^= 0x30;
                    break;
                case 2:
                    buffer[i] ^= 0x47;
                    break;
                case 3:
                    buffer[i] ^= 0x16;
                    break;
                default:
                    buffer[i] ^= 0x75;
                    break;
            }
        }

        return (new String(buffer).intern());
    }
}
