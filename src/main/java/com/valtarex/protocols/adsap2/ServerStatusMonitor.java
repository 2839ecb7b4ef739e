package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;

/** This is a stateful object, that tracks whether the startup phase of the framework has been
 * completed and whether the execution phase of the framework has finished. */
class ServerStatusMonitor {

  /** Flag signaling that the startup is complete. */
  private boolean startupDone;

  /** Flag signaling that the execution phase has ended. */
  private boolean executionDone;

  /** Server holding the status monitor instance. */
  final Adsap2Server server;
  private static final String[] strings =
    {deobfuscate(toChars("")),
     deobfuscate(toChars("")),
     deobfuscate(toChars("")),
     deobfuscate(toChars("")), deobfuscate(toChars("")),
     deobfuscate(toChars("")), deobfuscate(toChars("")),
     deobfuscate(toChars("")), deobfuscate(toChars("")),
     deobfuscate(toChars("")), deobfuscate(toChars("")),
     deobfuscate(toChars("")),
     deobfuscate(toChars("")), deobfuscate(toChars("")),
     deobfuscate(toChars("")), deobfuscate(toChars("")),
     deobfuscate(toChars("")), deobfuscate(toChars("")),
     deobfuscate(toChars("")), deobfuscate(toChars("")),
     deobfuscate(toChars("")), deobfuscate(toChars(""))};

  /** Constructor */
  public ServerStatusMonitor(Adsap2Server server) {
    this.server = server;
    startupDone = false;
    executionDone = false;
  }

  /** This has to be synchronized by the current clients object monitor. It is possible that the
   * startup phase might still be executing, when this is requested. */
  public synchronized void waitUntilStartupComplete() {
    Trace.logInfo(strings[10], strings[8]);
    do {
      try {
        if (!startupDone) {
          Trace.logInfo(strings[14], strings[11]);
          wait();
        } else {
          break;

        }
      } catch (InterruptedException e) {
        Trace.logInfo(strings[9], strings[12]);
        if (Adsap2Message.singleEntryMode) {
          break;
        }
      }
    } while (true);
    Trace.logInfo(strings[13], strings[15]);
  }

  /** This has to be synchronized by the current clients object monitor. It is possible that some
   * actions might still be executing, when this is requested. */
  public synchronized void waitUntilExcecutionComplete() {
    Trace.logInfo(strings[3], strings[4]);
    do {
      try {
        if (!executionDone) {
          Trace.logInfo(strings[5], strings[0]);
          wait();
        } else {
          break;

        }
      } catch (InterruptedException e) {
        Trace.logInfo(strings[7], strings[6]);
        if (Adsap2Message.singleEntryMode) {
          break;
        }
      }
    } while (true);
    Trace.logInfo(strings[1], strings[2]);
  }

  /** This should be called, when the startup phase has finished. */
  public synchronized void startupComplete() {
    Trace.logInfo(strings[17], strings[16]);
    startupDone = true;
    notifyAll();
  }

  /** This shall be called, when the execution phase has finished */
  public synchronized void executionComplete() {
    Trace.logInfo(strings[19], strings[18]);
    if (!startupDone) {
      Trace.logError(strings[21], strings[20]);
      startupDone = true;
    }
    executionDone = true;
    notifyAll();
  }
  
  /** Converts an encoded string constant to characters for decoding. */
  private static char[] toChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1)chars[0]=(char)(chars[0]^74);
    return chars;
  }

  /** Decodes an encoded string constant. */
  private static String deobfuscate(char[] chars) {
    for (int index = 0, len = chars.length; index < len; index++)
      chars[index] = (char) (chars[index] ^ (switch (index % 5) {
                                               case 0:
                                                 {
                                                   yield (char) 120;
                                                 }
                                               case 1:
                                                 {
                                                   yield (char) 41;
                                                 }
                                               case 2:
                                                 {
                                                   yield (char) 21;
                                                 }
                                               case 3:
                                                 {
                                                   yield (char) 20;
                                                 }
                                               default:
                                                 {
                                                   yield (char) 74;
                                                 }
                                             }));
    return new String(chars).intern();
  }
}
