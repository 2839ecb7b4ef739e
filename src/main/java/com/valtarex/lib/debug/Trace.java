/*
 * Keeps one process-wide trace setup in static fields and turns each log call into one formatted
 * line on the console and, when one is open, in a log file. startLogging copies the given
 * properties into settings, builds a fresh level, filter, format and destination from them, opens
 * the file if asked, and only then swaps the four objects in; stopLogging swaps in a new
 * destination and closes the file. Every log call goes through the synchronized log method, which
 * checks the level flag, the destination and the filter, builds the prefix from the format and
 * writes the line, swallowing any throwable.
 */
package com.valtarex.lib.debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Central trace facility. It keeps one TraceLevel, TraceFilter, TraceFormat and
 * TraceDestination and applies them to every line. Trace is silent until
 * {@link #startLogging(Properties)} and never throws.
 */
public class Trace
{
  /** Property keys, shared with JDialogTraceSettings. */
  public static final String KEY_CONSOLE        = "trace.console";
  public static final String KEY_FILE           = "trace.file";
  public static final String KEY_APPEND         = "trace.append";
  public static final String KEY_INFO           = "trace.info";
  public static final String KEY_FINE           = "trace.fine";
  public static final String KEY_ERROR          = "trace.error";
  public static final String KEY_STACK          = "trace.stacktrace";
  public static final String KEY_FORMAT         = "trace.format";
  public static final String KEY_CONTEXT_WIDTH  = "trace.contextwidth";
  public static final String KEY_FILTER         = "trace.filter";
  public static final String KEY_FILTER_CONTEXT = "trace.filter.context";
  public static final String KEY_FILTER_MESSAGE = "trace.filter.message";
  /** Name of the log file (default trace.log in the working directory). */
  public static final String KEY_FILE_NAME      = "trace.filename";
  /** "true" copies the streams of TraceWriter and TraceOutputStream to files beside the log file. */
  public static final String KEY_STREAMS        = "trace.streams";

  public static final String FORMAT_DATE        = "date";
  public static final String FORMAT_TIME        = "time";
  public static final String FORMAT_THREAD      = "thread";
  public static final String FORMAT_CONTEXT     = "context";
  public static final String FILTER_NONE        = "none";
  public static final String FILTER_INCLUSIVE   = "inclusive";
  public static final String FILTER_EXCLUSIVE   = "exclusive";

  /** Opaque flags, not the trace state. */
  public static boolean enabled = false;
  public static boolean toggleFlag = false;

  private static TraceLevel       level       = new TraceLevel();
  private static TraceFilter      filter      = new TraceFilter();
  private static TraceFormat      format      = new TraceFormat();
  private static TraceDestination destination = new TraceDestination();
  private static PrintStream      logFile     = null;
  private static File             logFileName = new File("trace.log");
  private static boolean          streamsLogged = false;
  /**
   * Live copy of the last started settings; getSettings hands out this very object, so edits to it
   * take effect only on the next startLogging.
   */
  private static final Properties settings = new Properties();

  public static void logInfo(String context, String message)
  {
    // Info and fine lines go to System.out and errors to System.err; the level flag is read here,
    // before the synchronized log call.
    log(level.getInfo(), context, message, null, System.out);
  }

  public static void logFine(String context, String message)
  {
    log(level.getFine(), context, message, null, System.out);
  }

  public static void logError(String context, String message)
  {
    log(level.getError(), context, message, null, System.err);
  }

  public static void logError(String context, String message, Throwable t)
  {
    log(level.getError(), context, message, t, System.err);
  }

  public static synchronized boolean isTraceEnabled()
  {
    return destination.isEnabled();
  }

  /** The settings Trace was last started with; JDialogTraceSettings shows and edits them. */
  public static Properties getSettings()
  {
    return settings;
  }

  /**
   * Stops first so the old log file is closed before the same file may be reopened and truncated.
   * The p != settings check lets callers pass getSettings() back in, since clearing first would
   * otherwise empty the very object about to be copied. A null p turns on console output and the
   * info and error levels, sets nothing else and keeps the previous log file name.
   */
  public static synchronized void startLogging(Properties p)
  {
    stopLogging();
    if (p != settings)
    {
      settings.clear();
      if (p != null)
        settings.putAll(p);
    }
    TraceLevel newLevel = new TraceLevel();
    TraceFilter newFilter = new TraceFilter();
    TraceFormat newFormat = new TraceFormat();
    TraceDestination newDestination = new TraceDestination();
    if (p == null)
    {
      newDestination.enableConsoleOutput(true);
      newLevel.enableInfo(true);
      newLevel.enableError(true);
    }
    else
    {
      newDestination.enableConsoleOutput(flag(p, KEY_CONSOLE, true));
      newDestination.enableFileOutput(flag(p, KEY_FILE, false), flag(p, KEY_APPEND, false));
      newLevel.enableInfo(flag(p, KEY_INFO, true));
      newLevel.enableFine(flag(p, KEY_FINE, false));
      newLevel.enableError(flag(p, KEY_ERROR, true));
      newLevel.enableStackTrace(flag(p, KEY_STACK, false));
      // Format fields are found by substring, so order and separators don't matter: "thread time"
      // turns on time and thread and leaves date and context off. Without the key, date, time and
      // context are on.
      String fields = p.getProperty(KEY_FORMAT, FORMAT_DATE + " " + FORMAT_TIME + " " + FORMAT_CONTEXT);
      newFormat.enableDate(fields.contains(FORMAT_DATE));
      newFormat.enableTime(fields.contains(FORMAT_TIME));
      newFormat.enableThread(fields.contains(FORMAT_THREAD));
      newFormat.enableContext(fields.contains(FORMAT_CONTEXT));
      try
      {
        // A missing, empty or malformed width becomes 0, which pads nothing.
        newFormat.setContextWidth(Integer.parseInt(p.getProperty(KEY_CONTEXT_WIDTH, "0").trim()));
      }
      catch (NumberFormatException e)
      {
        newFormat.setContextWidth(0);
      }
      String mode = p.getProperty(KEY_FILTER, FILTER_NONE).trim();
      // Only "none" (any case) turns filtering off and only "exclusive" makes it exclusive;
      // "inclusive" and any other value give an inclusive filter.
      newFilter.enableFilter(!mode.equalsIgnoreCase(FILTER_NONE), mode.equalsIgnoreCase(FILTER_EXCLUSIVE));
      newFilter.setContextFilter(p.getProperty(KEY_FILTER_CONTEXT, "").trim());
      newFilter.setMessageFilter(p.getProperty(KEY_FILTER_MESSAGE, "").trim());
      // Made absolute so getFullStreamName finds a parent directory for the stream files.
      logFileName = new File(p.getProperty(KEY_FILE_NAME, "trace.log")).getAbsoluteFile();
      streamsLogged = flag(p, KEY_STREAMS, false);
    }
    if (newDestination.isFileOutputEnabled())
    {
      try
      {
        // Autoflush is on; if the file can't be opened, file output is switched off and the stack
        // trace printed, while console output and the other settings still apply.
        logFile = new PrintStream(new FileOutputStream(logFileName, newDestination.isFileAppendEnabled()), true);
      }
      catch (Exception e)
      {
        newDestination.enableFileOutput(false, false);
        e.printStackTrace();
      }
    }
    // The four objects are replaced together at the end, under the class lock that log also holds,
    // so a line never sees half old and half new settings.
    level = newLevel;
    filter = newFilter;
    format = newFormat;
    destination = newDestination;
  }

  public static synchronized void stopLogging()
  {
    destination = new TraceDestination();
    streamsLogged = false;
    if (logFile != null)
    {
      logFile.close();
      logFile = null;
    }
  }

  /**
   * Both arguments are ignored: the answer is just the trace.streams flag from the last start with
   * properties.
   */
  public static synchronized boolean isStreamLogged(String fileName, Object component)
  {
    return streamsLogged;
  }

  public static synchronized String getFullStreamName(String fileName, Object component)
  {
    // The component's simple class name prefixes the file name, and the result lies beside the log
    // file: for log file /tmp/trace.log, a component of class Reader and fileName in.txt this
    // gives /tmp/Reader_in.txt.
    String name = (component == null ? "" : component.getClass().getSimpleName() + "_") + fileName;
    return new File(logFileName.getParentFile(), name).getPath();
  }

  private static boolean flag(Properties p, String key, boolean defaultValue)
  {
    // Only "true" in any case, after trimming, counts as true; "yes" or "1" read as false even
    // where the default is true.
    return Boolean.parseBoolean(p.getProperty(key, String.valueOf(defaultValue)).trim());
  }

  private static synchronized void log(boolean levelOn, String context, String message, Throwable t, PrintStream console)
  {
    try
    {
      // A disabled level or destination drops the line before any string work.
      if (!levelOn || !destination.isEnabled())
        return;
      // A null context or message becomes the text null, so the contains and append calls below
      // can't fail on it.
      context = String.valueOf(context);
      message = String.valueOf(message);
      if (filter.isEnabled())
      {
        // A line matches when its context contains the context filter and its message contains the
        // message filter; an empty filter string matches everything. The comparison below drops
        // non-matching lines for an inclusive filter and matching lines for an exclusive one.
        boolean match = context.contains(filter.contextFilter) && message.contains(filter.messageFilter);
        if (match == filter.isFilterExclusive())
          return;
      }
      StringBuilder line = new StringBuilder();
      Date now = new Date();
      if (format.isDateEnabled())
        line.append(new SimpleDateFormat("yyyy-MM-dd").format(now)).append(' ');
      if (format.isTimeEnabled())
        line.append(new SimpleDateFormat("HH:mm:ss.SSS").format(now)).append(' ');
      if (format.isThreadEnabled())
        line.append('[').append(Thread.currentThread().getName()).append("] ");
      if (format.isContextEnabled())
      {
        line.append(context);
        // Pads the context to the configured width: context net with width 8 gets five spaces plus
        // the separator; a longer context is never cut.
        for (int i = context.length(); i < format.getContextWidth(); i++)
          line.append(' ');
        line.append(' ');
      }
      line.append(message);
      if (destination.isConsoleOutputEnabled())
        write(console, line, t);
      // The file stream is non-null only when startLogging opened it, so no separate file flag is
      // checked here.
      if (logFile != null)
        write(logFile, line, t);
    }
    catch (Throwable ignored)
    {
      // tracing never throws
    }
  }

  private static void write(PrintStream out, StringBuilder line, Throwable t)
  {
    out.println(line);
    // The throwable's stack trace follows the line only when the stack trace level is on; the
    // message line is written either way.
    if (t != null && level.getStackTrace())
      t.printStackTrace(out);
    out.flush();
  }
}
