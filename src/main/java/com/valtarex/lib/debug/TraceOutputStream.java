/*
 * Wraps an OutputStream so that every byte goes to the target first and, when Trace reports the
 * stream as logged, is also copied to a file named from Trace.getFullStreamName plus the .log
 * suffix. The constructor decides once whether that file exists, and each write method then
 * mirrors its call into it while the logFile field is non-null. Any failure on the log side is
 * reported through Trace, and the file is then closed and the field cleared, so later writes reach
 * only the target. close() shuts the target first and closes the log file whether or not that
 * succeeds.
 */
package com.valtarex.lib.debug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that delegates to a target stream and, when the stream is
 * logged, copies everything written to a log file.
 */
public class TraceOutputStream extends OutputStream
{
  /**
   * Stream that receives every call first; its exceptions reach the caller unchanged.
   */
  OutputStream      target  = null;

  /**
   * Copy of the output; null when the stream is not logged, when the file could not be opened, or
   * after a log-side failure or close, and each write checks it before mirroring.
   */
  FileOutputStream  logFile = null;

  /**
   * Full path of the log file, kept to name it in later trace messages; it stays null when the
   * stream is not logged.
   */
  String            logFileName;

  /**
   * Message texts for the Trace calls, built at class load by passing each literal through
   * xorChars and then xorString; entry 22 is the plain .log suffix appended to the file name.
   */
  private static final String [] strings =
  {
  xorString(xorChars("")),            //  0
  xorString(xorChars("")),            //  1
  xorString(xorChars("")),            //  2
  xorString(xorChars("")),            //  3
  xorString(xorChars("")),            //  4
  xorString(xorChars("")),            //  5
  xorString(xorChars("")),            //  6
  xorString(xorChars("")),            //  7
  xorString(xorChars("")),            //  8
  xorString(xorChars("")),            //  9
  xorString(xorChars("")),            //  10
  xorString(xorChars("")),            //  11
  xorString(xorChars("")),            //  12
  xorString(xorChars("")),            //  13
  xorString(xorChars("")),            //  14
  xorString(xorChars("")),            //  15
  xorString(xorChars("")),            //  16
  xorString(xorChars("")),            //  17
  xorString(xorChars("")),            //  18
  xorString(xorChars("")),            //  19
  xorString(xorChars("")),            //  20
  xorString(xorChars("")),            //  21
  ".log",            //  22
  xorString(xorChars("")),            //  23
  xorString(xorChars("")),            //  24
  xorString(xorChars("")),            //  25
  xorString(xorChars("")),            //  26
  xorString(xorChars("")),            //  27
  xorString(xorChars("")),            //  28
  xorString(xorChars("")),            //  29
  xorString(xorChars("")),            //  30
  };

  public TraceOutputStream(String fileName, Object component, OutputStream target)
  {
    this.target = target;

    /* Is this stream being logged? */
    boolean streamLogged = Trace.isStreamLogged(fileName, component);
    if(streamLogged)
    {
      // Trace builds the base name from fileName and component, and the suffix is appended here.
      logFileName = Trace.getFullStreamName(fileName, component) + strings[22];
      try
      {
        // FileOutputStream(String) truncates any existing file of that name, so each new stream
        // starts an empty log.
        this.logFile = new FileOutputStream(logFileName);
        Trace.logInfo(strings[20],strings[24] + logFileName);
      }
      catch(IOException e)
      {
        // An open failure is only reported; logFile stays null and the stream still works as a
        // plain pass-through to the target.
        Trace.logError(strings[23] , strings[21] + logFileName, e);
      }
    }
  }

  /**
   * @see java.io.OutputStream#flush()
   */
  public void flush() throws IOException
  {
    // Only the target is flushed here; FileOutputStream writes straight to the file and holds no
    // buffer of its own.
    target.flush();
  }

  /**
   * @see java.io.OutputStream#close()
   */
  public void close() throws IOException
  {
    // The target is closed first; if that throws any Throwable, the log file is still closed
    // before the same Throwable is rethrown.
    try
    {
      target.close();
    }
    catch(Throwable t)
    {
      if(logFile != null)
      {
        try
        {
          logFile.close();
          logFile = null;
          Trace.logInfo(strings[4], strings[0] + logFileName);
        }
        catch(IOException e)
        {
          Trace.logError(strings[5], strings[6] + logFileName, e);
          }
      }
      // The original failure is rethrown; an error while closing the log file was only reported
      // and does not replace it.
      throw t;
    }
    // After a clean target close, the log file is closed and cleared, so a repeated close() skips
    // it.
    if(logFile != null)
    {
      try
      {
        logFile.close();
        logFile = null;
        Trace.logInfo(strings[2], strings[7] + logFileName);
      }
      catch(IOException e)
      {
        Trace.logError(strings[1], strings[3] + logFileName, e);
        }
    }
  }

  /**
   * @see java.io.OutputStream#write(byte[], int, int)
   */
  public void write(byte[] buf, int off, int len) throws IOException
  {
    // The target is written first; if it throws, nothing is copied to the log and the exception
    // reaches the caller.
    this.target.write(buf, off, len);
    if(logFile != null)
    {
      try
      {
        logFile.write(buf, off, len);
      }
      catch(IOException e)
      {
        // A log-side failure is reported but not rethrown, so the caller sees the write as
        // successful.
        Trace.logError(strings[14] , strings[18] + logFileName, e);

        /* Disable the file output */
        try
        {
          logFile.close();
          // With the field cleared, every later write goes only to the target.
          logFile = null;
          Trace.logInfo(strings[15], strings[17] + logFileName);
        }
        catch(IOException e1)
        {
          Trace.logError(strings[19], strings[16] + logFileName, e1);
        }
      }
    }
  }

  /**
   * @see java.io.OutputStream#write(byte[])
   */
  public void write(byte[] b) throws IOException
  {
    // Same order as the ranged write: target first, then the log copy while logFile is set.
    this.target.write(b);
    if(logFile != null)
    {
      try
      {
        logFile.write(b);
      }
      catch(IOException e)
      {
        Trace.logError(strings[9] , strings[10] + logFileName, e );

        /* Disable the file output */
        try
        {
          logFile.close();
          logFile = null;
          Trace.logInfo(strings[13], strings[11] + logFileName);
        }
        catch(IOException e1)
        {
          Trace.logError(strings[12], strings[8] + logFileName, e1);
        }
      }
    }
  }

  /**
   * @see java.io.OutputStream#write(int)
   */
  public void write(int b) throws IOException
  {
    // Only the low eight bits of b are written, both to the target and to the log copy.
    this.target.write(b);
    if(logFile != null)
    {
      try
      {
        logFile.write(b);
      }
      catch(IOException e)
      {
        Trace.logError(strings[26] , strings[30] + logFileName, e);

          /* Disable the file output */
          try
          {
              logFile.close();
              logFile = null;
              Trace.logInfo(strings[27], strings[25] + logFileName);
          }
          catch(IOException e1)
          {
              Trace.logError(strings[28], strings[29] + logFileName, e1);
          }
        }
      }
    }

    /**
     * Returns baseString's characters; a one-character string also has its character XORed with
     * 0x6c here, before xorString applies its own key.
     */
    private static char[] xorChars(String baseString)
    {
        char[] chars = baseString.toCharArray();
        if (chars.length == 1)   // a single-character string gets its first character xored once more
            chars[0] ^= (char)0x6c;
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index % 5 (for example, index 7 gives 7 %
     * 5 = 2 and key 0x13), then interns the result so that equal texts share one String instance.
     */
    private static String xorString(char[] chars)
    {
        /* xor each character with a repeating five-value key */
        for (int index = 0, length = chars.length; index < length; index++)
        {
            int val = 0;
            switch (index%5)
            {
                case 0:
                    val ^= (char)0x01;
                    break;
                case 1:
                    val ^= (char)0x2a;
                    break;
                case 2:
                    val ^= (char)0x13;
                    break;
                case 3:
                    val ^= (char)0x29;
                    break;
                default:
                    val ^= (char)0x6c;
                    break;
            }
            chars[index] ^= val;
        }

        return new String(chars).intern();
    }

}
