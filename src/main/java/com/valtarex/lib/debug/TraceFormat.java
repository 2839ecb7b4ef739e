package com.valtarex.lib.debug;

/**
 * The TraceFormat class enable users to manage the format of the generated
 * Trace output. It can be used to enable or disable the emission of context
 * headers, date or time information.
 */
public class TraceFormat
{
  private boolean date;
  private boolean time;
  private boolean thread;
  private boolean context;
  private int     contextWidth;

  public TraceFormat()
  {
    super();
    date = true;
    time = true;
    thread = false;
    context = true;
    contextWidth = 0;
  }

  /**
   * Enable or disable the emission of the date portion of each line of trace
   * output. A boolean value of true enables date emission and false disables
   * it.
   * 
   * @param enable
   *          - A boolean value to specify if the date should be emitted.
   */
  public void enableDate(boolean enable)
  {
    date = enable;
  }

  /**
   * @return true if the date is emitted as part of the trace output
   */
  public boolean isDateEnabled()
  {
    return date;
  }

  /**
   * Enable or disable the emission of the time portion of each line of trace
   * output. A boolean value of true enables time emission and false disables
   * it.
   * 
   * @param enable
   *          - A boolean value to specify if the time should be emitted.
   */
  public void enableTime(boolean enable)
  {
    time = enable;
  }

  /**
   * @return true if the time is emitted as part of the trace output
   */
  public boolean isTimeEnabled()
  {
    return time;
  }

  /**
   * Enable or disable the emission of the thread id portion of each line of
   * trace output. A boolean value of true enables emission and false disables
   * it.
   * 
   * @param enable
   *          - A boolean value to specify if the thread id should be emitted
   */
  public void enableThread(boolean enable)
  {
    thread = enable;
  }

  /**
   * @return true if the thread id is emitted as part of the trace output
   */
  public boolean isThreadEnabled()
  {
    return thread;
  }

  /**
   * Enable or disable the emission of the context portion of each line of trace
   * output. A boolean value of true enables context emission and false disables
   * it.
   * 
   * @param enable
   *          - A boolean value to specify if the context should be emitted
   */
  public void enableContext(boolean enable)
  {
    context = enable;
  }

  /**
   * @return true if the context is emitted as part of the trace output
   */
  public boolean isContextEnabled()
  {
    return context;
  }

  /**
   * @return the context width
   */
  public int getContextWidth()
  {
    return contextWidth;
  }

  /**
   * Sets the width for the emitted trace context.
   * 
   * @param width
   *          the context width
   */
  public void setContextWidth(int width)
  {
    contextWidth = width;
  }

}
