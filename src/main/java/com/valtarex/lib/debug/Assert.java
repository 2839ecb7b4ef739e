package com.valtarex.lib.debug;

import javax.swing.SwingUtilities;

/** Encapsulates code that reports assertion failures in a standard form.
  * Failures are logged through Trace together with a Throwable so that the
  * stack trace of the caller is reported.
  */
public class Assert {
    public static final String TRACE_CONTEXT  = xorString(xorChars(""));

    private static final String[] strings = {
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")) };

    public static boolean failFast = false;

    // by default, assertions are disabled
    protected static boolean m_bIsEnabled = false;

    /** Reports failure with specified message (with traceback). */
    private static void reportFailure(Object message) {
        Trace.logError(strings[1], String.valueOf(message), new Throwable());
    }

    /** Asserts that specified {@code condition} is true or fails otherwise.
     *  @param condition
     *     the boolean expression which must be true
     *  If the expression is not true, a failure without message is reported.
     */
    public static void assertion(boolean condition) {
        if (m_bIsEnabled && !condition)
            reportFailure(null);
    }

    /** Asserts that specified {@code condition} is true or fails otherwise.
     *  @param condition
     *     the boolean expression which must be true
     *  @param message
     *     a {@code Object} to report upon failure
     */
    public static void assertion(boolean condition, Object message) {
        if (m_bIsEnabled && !condition)
            reportFailure(message);
    }

    /** Asserts that we are NOT on the event thread.
     */
    public static void isNotEventDispatchThread() {
        if (m_bIsEnabled && SwingUtilities.isEventDispatchThread()) {
            reportFailure(strings[0]);
        }
    }

    /** Asserts that we are on the event thread.
     *  Call this method to assert that the calling thread is the event thread.
     */
    public static void isEventDispatchThread() {
        if (m_bIsEnabled && !SwingUtilities.isEventDispatchThread()) {
            reportFailure(strings[2]);
        }
    }

    /** Sets whether Assert is enabled.
     *
     * @param bIsEnabled  flag to enable (true) or disable (false) asserts
     */
    public static void setEnabled(boolean bIsEnabled) {
        m_bIsEnabled = bIsEnabled;
    }

    private static char[] xorChars(String baseString)
    {
        char[] chars = baseString.toCharArray();
        if (chars.length == 1)   // a single-character string gets its first character xored once more
            chars[0] ^= (char)0x77;
        return chars;
    }

    private static String xorString(char[] chars)
    {
        /* xor each character with a repeating five-value key */
        for (int index = 0, length = chars.length; index < length; index++)
        {
            int val = 0;
            switch (index%5)
            {
                case 0:
                    val ^= (char)0x09;
                    break;
                case 1:
                    val ^= (char)0x4a;
                    break;
                case 2:
                    val ^= (char)0x2a;
                    break;
                case 3:
                    val ^= (char)0x30;
                    break;
                default:
                    val ^= (char)0x77;
                    break;
            }
            chars[index] ^= val;
        }

        return new String(chars).intern();
    }

}
