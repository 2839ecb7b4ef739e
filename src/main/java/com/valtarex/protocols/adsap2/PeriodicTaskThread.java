package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;

/** Thread to process periodic tasks on the framework. */
class PeriodicTaskThread extends ThreadContinuous {

  /** Is true if the thread has been suspended. */
  private volatile boolean suspended;

  /** The server of this thread. */
  final Adsap2Server server;
  private static final String[] strings =
    {deobfuscate(toChars("")),
     deobfuscate(toChars("")), deobfuscate(toChars("")),
     deobfuscate(toChars(""))};

  /** Constructor.
   * 
   * @param server
   *          server of this thread
   * @param sleepTime
   *          time to sleep in milliseconds */
  PeriodicTaskThread(Adsap2Server server, long sleepTime) {
    super(sleepTime);
    this.server = server;
    suspended = false;
  }

  /** This function is called by run() in ThreadContinuous periodically. It lets the server check
   * its idle connections, unless the thread is suspended. */
  protected void performTask() {
    if (!suspended) {
      Adsap2Server.checkIdleConnectionsOf(server);
    }
  }

  /** Call this to suspend the thread. */
  public void suspendThread() {
    Trace.logInfo(strings[1], strings[0]);
    suspended = true;
  }

  /** Call this to resume the thread. */
  public void resumeThread() {
    Trace.logInfo(strings[2], strings[3]);
    suspended = false;
  }
  
  /** Converts an encoded string constant to characters for decoding. */
  private static char[] toChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1)chars[0]=(char)(chars[0]^93);
    return chars;
  }

  /** Decodes an encoded string constant. */
  private static String deobfuscate(char[] chars) {
    for (int index = 0, len = chars.length; index < len; index++)
      chars[index] = (char) (chars[index] ^ (switch (index % 5) {
                                               case 0:
                                                 {
                                                   yield (char) 45;
                                                 }
                                               case 1:
                                                 {
                                                   yield (char) 5;
                                                 }
                                               case 2:
                                                 {
                                                   yield (char) 116;
                                                 }
                                               case 3:
                                                 {
                                                   yield (char) 34;
                                                 }
                                               default:
                                                 {
                                                   yield (char) 93;
                                                 }
                                             }));
    return new String(chars).intern();
  }
}
