/*
 * Wraps a Writer so that every character goes to the target first and, when Trace reports the
 * stream as logged, is also copied through a FileWriter to a file named from
 * Trace.getFullStreamName plus the .log suffix. The constructor decides once whether that file
 * exists, and each write overload mirrors its call while the logFile field is non-null. A failure
 * on the log side is reported through Trace, and the file is then closed and the field cleared, so
 * later output reaches only the target and the caller never sees that failure. close() shuts the
 * target first and closes the log file whether or not that succeeds.
 */
package com.valtarex.lib.debug;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * The TraceWriter is a class that attaches to a Writer object by delegating all
 * commands down to the target Writer. The main difference between this Writer
 * and the standard Writer is that, when the stream is logged, all output
 * through this Writer is also copied to a log file.
 */
public class TraceWriter extends Writer
{
  /**
   * Writer that receives every call first; its exceptions reach the caller.
   */
  Writer          target  = null;

  /**
   * Copy of the output; null when the stream is not logged, when opening failed, or after a
   * log-side failure or close.
   */
  FileWriter      logFile = null;

  /**
   * Log file path, kept for trace messages; null when the stream is not logged.
   */
  String          logFileName;

  /**
   * Message texts for the Trace calls, built at class load through xorChars and then xorString;
   * entry 6 is the plain .log suffix.
   */
  private static final String [] strings =
  {
  xorString(xorChars("")),            //  0
  xorString(xorChars("")),            //  1
  xorString(xorChars("")),            //  2
  xorString(xorChars("")),            //  3
  xorString(xorChars("")),            //  4
  xorString(xorChars("")),            //  5
  ".log",            //  6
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
  xorString(xorChars("")),            //  22
  xorString(xorChars("")),            //  23
  xorString(xorChars("")),            //  24
  xorString(xorChars("")),            //  25
  xorString(xorChars("")),            //  26
  xorString(xorChars("")),            //  27
  xorString(xorChars("")),            //  28
  xorString(xorChars("")),            //  29
  xorString(xorChars("")),            //  30
  xorString(xorChars("")),            //  31
  xorString(xorChars("")),            //  32
  xorString(xorChars("")),            //  33
  xorString(xorChars("")),            //  34
  xorString(xorChars("")),            //  35
  xorString(xorChars("")),            //  36
  xorString(xorChars("")),            //  37
  xorString(xorChars("")),            //  38
  xorString(xorChars("")),            //  39
  xorString(xorChars("")),            //  40
  xorString(xorChars("")),            //  41
  xorString(xorChars("")),            //  42
  };

  public TraceWriter(String fileName, Object component, Writer target)
  {
    this.target = target;

    /* Should this stream be logged? */
    boolean streamLogged = Trace.isStreamLogged(fileName, component);
    if(streamLogged)
    {
      // Trace builds the base name from fileName and component, and the suffix is appended here.
      logFileName = Trace.getFullStreamName(fileName, component) + strings[6];
      try
      {
        // FileWriter(String) replaces any existing file, so each TraceWriter starts an empty log,
        // encoded with the default charset.
        logFile = new FileWriter(logFileName);
        Trace.logInfo(strings[7], strings[8] + logFileName);
      }
      catch(IOException e)
      {
        // An open failure is only reported; logFile stays null and the writer acts as a plain
        // pass-through to the target.
        Trace.logError(strings[10], strings[9] + logFileName, e);
      }
    }
  }

  /**
   * @see java.io.Writer#flush()
   */
  public void flush() throws IOException
  {
    // Only the target is flushed here; the log file's FileWriter is flushed when close() closes
    // it.
    target.flush();
  }

  /**
   * @see java.io.Writer#close()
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
          Trace.logInfo(strings[25], strings[28] + logFileName);
        }
        catch(IOException e)
        {
          Trace.logError(strings[26], strings[29] + logFileName, e);
          }
      }
      // The original failure is rethrown; an error while closing the log was only reported and
      // does not replace it.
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
        Trace.logInfo(strings[23], strings[24] + logFileName);
      }
      catch(IOException e)
      {
        Trace.logError(strings[27], strings[30] + logFileName, e);
        }
    }
  }

  /**
   * @see java.io.Writer#write(char[])
   */
  public void write(char[] data) throws IOException
  {
    // The target is written first; if it throws, nothing is copied to the log and the exception
    // propagates.
    this.target.write(data);
    if(logFile != null)
    {
      try
      {
        logFile.write(data);
      }
      catch(IOException e)
      {
        // A log-side failure is reported but swallowed, so the caller still sees a successful
        // write.
        Trace.logError(strings[12] , strings[14] + logFileName, e );

        /* Disable the file output */
        try
        {
          logFile.close();
          // With the field cleared, every later write goes only to the target.
          logFile = null;
          Trace.logInfo(strings[15], strings[13] + logFileName);
        }
        catch(IOException e1)
        {
          Trace.logError(strings[11], strings[16] + logFileName, e1);
        }
      }
    }
  }

  /**
   * @see java.io.Writer#write(char[], int, int)
   */
  public void write(char[] data, int start, int end) throws IOException
  {
    // The third argument is passed to both writers as the character count from start, since
    // Writer.write(char[], int, int) takes an offset and a length; for example, start 2 and end 3
    // write data[2] through data[4].
    this.target.write(data, start, end);
    if(logFile != null)
    {
      try
      {
        logFile.write(data, start, end);
      }
      catch(IOException e)
      {
        Trace.logError(strings[35] , strings[34] + logFileName, e);

          /* Disable the file output */
          try
          {
              logFile.close();
              logFile = null;
              Trace.logInfo(strings[36], strings[33] + logFileName);
          }
          catch(IOException e1)
          {
              Trace.logError(strings[31], strings[32] + logFileName, e1);
          }
      }
    }
  }

  /**
   * @see java.io.Writer#write(int)
   */
  public void write(int c) throws IOException
  {
    this.target.write(c);
    if(logFile != null)
    {
      try
      {
        // Writer.write(int) keeps only the low 16 bits of c as one character, both here and on the
        // target.
        logFile.write(c);
      }
      catch(IOException e)
      {
        Trace.logError(strings[21] , strings[20] + logFileName, e);

          /* Disable the file output */
          try
          {
              logFile.close();
              logFile = null;
              Trace.logInfo(strings[22], strings[17] + logFileName);
          }
          catch(IOException e1)
          {
              Trace.logError(strings[18], strings[19] + logFileName, e1);
          }
        }
    }
  }

  /**
   * @see java.io.Writer#write(String)
   */
  public void write(String text) throws IOException
  {
    this.target.write(text);
    if(logFile != null)
    {
      try
      {
        // Mirrors the whole string in the same order as the other overloads: target first, then
        // the log.
        logFile.write(text);
      }
      catch(IOException e)
      {
        Trace.logError(strings[4], strings[5] + logFileName, e);

          /* Disable the file output */
          try
          {
              logFile.close();
              logFile = null;
              Trace.logInfo(strings[2], strings[3] + logFileName);
          }
          catch(IOException e1)
          {
              Trace.logError(strings[1], strings[0] + logFileName, e1);
          }
        }
    }
  }

  /**
   * @see java.io.Writer#write(String, int, int)
   */
  public void write(String text, int start, int end) throws IOException
  {
    this.target.write(text, start, end);
    if(logFile != null)
    {
      try
      {
        // As in the char[] form, the third argument is a count: text "abcdef" with start 1 and end
        // 3 writes "bcd".
        logFile.write(text, start, end);
      }
      catch(IOException e)
      {
        Trace.logError(strings[39] , strings[37] + logFileName, e);

          /* Disable the file output */
          try
          {
              logFile.close();
              logFile = null;
              Trace.logError(strings[38], strings[40] + logFileName);
          }
          catch(IOException e1)
          {
              Trace.logError(strings[42], strings[41] + logFileName, e1);
          }
      }
    }
  }

    /**
     * Returns baseString's characters; a one-character string also has its character XORed with
     * 0x55 here, in addition to xorString's key.
     */
    private static char[] xorChars(String baseString)
    {
        char[] chars = baseString.toCharArray();
        if (chars.length == 1)   // a single-character string gets its first character xored once more
            chars[0] ^= (char)0x55;
        return chars;
    }

    /**
     * XORs each character in place with a key picked by index % 5 (for example, index 6 uses 6 % 5
     * = 1 and key 0x0b), then interns the result so that equal texts share one String instance.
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
                    val ^= (char)0x69;
                    break;
                case 1:
                    val ^= (char)0x0b;
                    break;
                case 2:
                    val ^= (char)0x6c;
                    break;
                case 3:
                    val ^= (char)0x35;
                    break;
                default:
                    val ^= (char)0x55;
                    break;
            }
            chars[index] ^= val;
        }

        return new String(chars).intern();
    }

}
