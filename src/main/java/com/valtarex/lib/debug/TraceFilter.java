package com.valtarex.lib.debug;

/**
 * The TraceFilter class enables users to manage the behaviour of the Trace
 * output filter. It holds whether filtering is enabled, whether it is
 * exclusive, and the context and message filter strings.
 */
public class TraceFilter
{
  private boolean          filterEnabled;

  private boolean          filterExclusive;

  String                   contextFilter;

  String                   messageFilter;

  /**
   * Constructs a new instance of the TraceFilter class. Filtering is disabled
   * and both filter strings are empty by default.
   */
  public TraceFilter()
  {
    super();
    filterEnabled = false;
    filterExclusive = false;
    contextFilter = "";
    messageFilter = "";
  }

  /**
   * Enable or disable message filtering. A boolean value of true enables
   * filtering and false disables it.
   * 
   * @param enable
   *          - A boolean value to specify if filtering should be enabled.
   * @param exclusive
   *          - A boolean value to specify if filtering is exclusive.
   */
  public void enableFilter(boolean enable, boolean exclusive)
  {
    this.filterEnabled = enable;
    this.filterExclusive = exclusive;
  }

  /**
   * @return true if filtering has been enabled
   */
  public boolean isEnabled()
  {
    return this.filterEnabled;
  }

  /**
   * @return true if filtering is operating in exclusive mode
   */
  public boolean isFilterExclusive()
  {
    return this.filterExclusive;
  }

  /**
   * Sets the context filter.
   * 
   * @param context
   *          The filtered context
   */
  public void setContextFilter(String context)
  {
    contextFilter = context;
  }

  /**
   * @return the current context filter string
   */
  public String getContextFilter()
  {
    return contextFilter;
  }

  /**
   * Sets the message filter.
   * 
   * @param message
   *          The filtered message
   */
  public void setMessageFilter(String message)
  {
    messageFilter = message;
  }

  /**
   * @return the current message filter string
   */
  public String getMessageFilter()
  {
    return messageFilter;
  }

}
