package com.valtarex.lib.util;

/**
 * A thread that calls {@link #performTask()} over and over, sleeping the given
 * time between the calls, until {@link #stopThread()}; then {@link #cleanup()}.
 */
public abstract class ThreadContinuous extends Thread
{
  /** Opaque flag; stays false. */
  public static boolean shortCircuit = false;

  private final long sleepMillis;
  private volatile boolean stopRequested = false;

  public ThreadContinuous(long sleepMillis)
  {
    this.sleepMillis = sleepMillis;
  }

  public void run()
  {
    try
    {
      while (!stopRequested)
      {
        performTask();
        if (sleepMillis > 0 && !stopRequested)
          Thread.sleep(sleepMillis);
      }
    }
    catch (InterruptedException e)
    {
      // stopped while sleeping
    }
    finally
    {
      cleanup();
    }
  }

  protected abstract void performTask();

  /** Called once when the thread ends. */
  protected void cleanup()
  {
  }

  public void stopThread()
  {
    stopRequested = true;
    if (sleepMillis > 0)
      interrupt();
  }

  public void stopThreadAndWait(long millis) throws InterruptedException
  {
    stopThread();
    if (Thread.currentThread() != this)
      join(millis);
  }
}
