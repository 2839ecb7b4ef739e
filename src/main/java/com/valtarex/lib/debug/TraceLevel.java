package com.valtarex.lib.debug;

/**
 * The TraceLevel class enables users to control the behavior of the Trace
 * implementation. It holds which levels of trace messages are enabled.
 */
public class TraceLevel
{
  boolean info;
  boolean fine;
  boolean error;
  boolean stackTrace;

  public TraceLevel()
  {
    info = false;
    fine = false;
    error = false;
    stackTrace = false;
  }

  /**
   * Enable or disable the info trace level. A boolean value of true enables the
   * info level and false disables it.
   * 
   * @param arg
   *          - A boolean value to enable or disable the info trace level.
   */
  public void enableInfo(boolean arg)
  {
    info = arg;
  }

  /**
   * Enable or disable the error trace level. A boolean value of true enables the
   * error level and false disables it.
   * 
   * @param arg
   *          - A boolean value to enable or disable the error trace level.
   */
  public void enableError(boolean arg)
  {
    error = arg;
  }

  /**
   * Enable or disable the fine trace level. A boolean value of true enables the
   * fine level and false disables it.
   * 
   * @param arg
   *          - A boolean value to enable or disable the fine trace level.
   */
  public void enableFine(boolean arg)
  {
    this.fine = arg;
  }

  /**
   * Enable or disable stack traces. A boolean value of true enables stack
   * traces and false disables them.
   * 
   * @param arg
   *          - A boolean value to enable or disable stack traces.
   */
  public void enableStackTrace(boolean arg)
  {
    this.stackTrace = arg;
  }

  /**
   * @return true if the info trace level is enabled; false otherwise.
   */
  boolean getInfo()
  {
    return this.info;
  }

  /**
   * @return true if the fine trace level is enabled; false otherwise.
   */
  boolean getFine()
  {
      return this.fine;
  }

  /**
   * @return true if the error trace level is enabled; false otherwise.
   */
  boolean getError()
  {
    return this.error;
  }

  /**
   * @return true if stack traces are enabled; false otherwise.
   */
  boolean getStackTrace()
  {
      return this.stackTrace;
}
}
