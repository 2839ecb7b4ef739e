/*
 * Walks a base directory's "original" tree and compares each properties file with the file at the
 * same relative path under "translated". For each pair it runs a PropertiesCompare with every
 * report flag on. main prints a dated header, builds the reporter and starts the recursive scan.
 * The scan reads the static basePath that the constructor sets.
 */
package com.valtarex.lib.util;

import java.io.File;
import java.util.Date;
import java.util.ResourceBundle;

public class PropertiesReport {

  /**
   * Static but written by the constructor, so main must construct the reporter before building the
   * scan path from it.
   */
  private static String basePath = "";

  private static String leftDirName = "original";

  private static String rightDirName = "translated";

  private String[] resFileNames;

  static ResourceBundle bundle = null;

  static final String lineSeparator = System.getProperty("line.separator");

  /**
   * Appends File.separator when it is missing, so "/data" and "/data/" both become "/data/".
   */
  public PropertiesReport(String basePath) {
    if (!basePath.endsWith(File.separator))
      this.basePath = basePath + File.separator;
    else
      this.basePath = basePath;
  }

  /**
   * System.arraycopy throws ArrayStoreException if any element is not a String.
   */
  public void setResFileNames(Object[] fileNames) {
    resFileNames = new String[fileNames.length];
    System.arraycopy(fileNames, 0, resFileNames, 0, resFileNames.length);
  }

  public String[] getResFileNames() {
    return resFileNames;
  }

  private void compareFilePair(String left, String right) {
    PropertiesCompare comparator = null;
    comparator = new PropertiesCompare(left, right, true, true, true, true);
    comparator.performCompare();

    System.out.println(lineSeparator + lineSeparator);
  }

  /**
   * currPath starts empty and grows by a separator and a name per level; baseP stays fixed for the
   * whole recursion.
   */
  private void scanDirectory(String baseP, String currPath) {
    String newDir = baseP + currPath;

    File currDir = new File(newDir);
    File[] files = currDir.listFiles();

    // A missing or non-directory path ends the whole JVM with status -1, not just this branch.
    if (!currDir.isDirectory()) {
      System.out.println(messages[4] + newDir + messages[2]);
      System.out.println(messages[0]);
      System.exit(-1);
    }

    for (File file: files) {
      if (file.isFile()) {
        // With basePath "/data/", currPath "/de" and file a.properties this gives
        // /data/original/de/a.properties and /data/translated/de/a.properties.
        String left = basePath + leftDirName + currPath + File.separator + file.getName();
        String right = basePath + rightDirName + currPath + File.separator + file.getName();
        File rightFile = new File(right); // check for same name
        // A file with no same-name counterpart is reported and skipped; extra files that exist
        // only in the translated tree are never seen.
        if (rightFile.exists()) {
          compareFilePair(left, right);
        } else {
          System.out.println(messages[3] + file.getName() + messages[1]);
        }
      }
      if (file.isDirectory()) {
        String pathName = currPath + File.separator + file.getName();
        scanDirectory(baseP, pathName);
      }
    }
  }

  /**
   * Any argument count other than exactly one prints the usage text.
   */
  public static void main(String[] args) {
    if (args != null && args.length == 1) {
      System.out.println(messages[6]);

      System.out.println(messages[8]);

      System.out.println(messages[7] + new Date().toString());

      System.out.println(messages[5] + lineSeparator);

      // Built before the scan line below reads basePath, which the constructor has just
      // normalised.
      PropertiesReport reporter = new PropertiesReport(args[0]);

      // Walk the left tree and compare each file with the one at the same
      // path under the right tree
      reporter.scanDirectory(basePath + leftDirName, "");
    }

    else {
      System.out.println(lineSeparator + messages[9] + lineSeparator);
    }
  }

  /**
   * Read only by index, so the order of entries must match the indexes used above.
   */
  private static final String[] messages = {
      "Report stopped.",
      " is missing in the translated tree",
      " is not a directory",
      "File ",
      "Directory ",
      "-----------------",
      "Properties report",
      "Date: ",
      "=================",
      "Usage: PropertiesReport <basePath>  (compares each file under <basePath>/original with the same path under <basePath>/translated)"};

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x27;
    }
    return chars;
  }

  // Decodes an obfuscated message string with a repeating five-value key
  private static String xorToString(char[] chars) {
    // Changes the array in place, picking the XOR value at index i from i % 5, and returns the
    // interned result.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 123;
          break;
        case 1:
          key = 125;
          break;
        case 2:
          key = 98;
          break;
        case 3:
          key = 83;
          break;
        default:
          key = 39;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
