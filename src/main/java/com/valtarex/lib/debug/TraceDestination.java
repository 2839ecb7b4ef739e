package com.valtarex.lib.debug;

/**
 * The TraceDestination class enables users to manage the behaviour of the
 * Trace output. It is used to enable or disable the use of the console and to
 * enable the use of a log file.
 */
public class TraceDestination
{
  private boolean consoleOutput;
  private boolean fileOutput;
  private boolean fileAppend;

  /**
   * Constructs a new instance of the TraceDestination class.
   */
  public TraceDestination()
  {
    super();
    consoleOutput = false;
    fileOutput = false;
    fileAppend = false;
  }

  /**
   * Enable or disable console output. A boolean value of true enables
   * console output and false disables console output.
   * 
   * @param enable
   *          - A boolean value to specify if the console should be enabled.
   */
  public void enableConsoleOutput(boolean enable)
  {
    consoleOutput = enable;
  }

  /**
   * Enable or disable logging to a file. A boolean value of true enables file
   * output and false disables it.
   * 
   * @param enable
   *          - A boolean value to specify if file output should be enabled.
   * @param append
   *          - A boolean value to specify if file append should be enabled.
   */
  public void enableFileOutput(boolean enable, boolean append)
  {
    fileOutput = enable;
    fileAppend = append;
  }

  /**
   * Returns true when the destination has been enabled.
   * 
   * @return true if the destination has been enabled
   */
  public boolean isEnabled()
  {
    return (consoleOutput || fileOutput);
  }

  /**
   * @return true if console output has been enabled
   */
  public boolean isConsoleOutputEnabled()
  {
    return this.consoleOutput;
  }

  /**
   * @return true if file output has been enabled
   */
  public boolean isFileOutputEnabled()
  {
    return this.fileOutput;
  }

  /**
   * @return true if file append has been enabled
   */
  public boolean isFileAppendEnabled()
  {
    return this.fileAppend;
  }
}
