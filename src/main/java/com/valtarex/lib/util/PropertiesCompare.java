/*
 * Compares two Java properties files key by key and prints a report to standard output.
 * performCompare prints the settings, loads both files, and only when both loaded walks the first
 * file's keys and then the second's. Each entry goes to compareEntry, which adds to the shared
 * differenceCount and prints according to the report flags. The closing line shows the total, or a
 * no-differences message. The messages table holds every text by index, and main maps 0, 2, 3 or 6
 * arguments onto the constructors.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

public class PropertiesCompare {

  private String firstPath;

  private String secondPath;

  /**
   * The three report flags and printValues only control what is printed; differences are counted
   * whether or not they are reported.
   */
  private boolean printValues = true;

  private boolean reportMissingInSecond = true;

  private boolean reportMissingInFirst = true;

  private boolean reportDifferences = true;

  /**
   * Never reset, so a second performCompare on the same instance adds to the earlier total.
   */
  private int differenceCount = 0;

  /**
   * Falls back to first.properties and second.properties, resolved against the working directory,
   * with every report flag on.
   */
  public PropertiesCompare() {
    this(messages[0], messages[1], true, true, true, true);
  }

  public PropertiesCompare(String firstFile, String secondFile, boolean printValues,
      boolean reportMissingInSecond, boolean reportMissingInFirst, boolean reportDifferences) {

    this.firstPath = firstFile;
    this.secondPath = secondFile;
    this.printValues = printValues;
    this.reportMissingInSecond = reportMissingInSecond;
    this.reportMissingInFirst = reportMissingInFirst;
    this.reportDifferences = reportDifferences;

  }

  /**
   * Each load failure is logged and leaves that Properties null, and the comparison runs only when
   * both files loaded.
   */
  public void performCompare() {
    Properties firstProps = null;
    Properties secondProps = null;

    printSettings();

    // Each file is loaded in its own try, so a failure on the first still lets the second load,
    // and checkBothLoaded can say which file failed.
    try {
      File firstFile = new File(firstPath);
      try (FileInputStream firstFileinput = new FileInputStream(firstFile)) {
        firstProps = new Properties();
        firstProps.load(firstFileinput);
      }
    } catch (Exception err) {
      Trace.logError(messages[21], messages[19] + firstPath);
      firstProps = null;
    }

    try {
      File secondFile = new File(secondPath);
      try (FileInputStream secondFileinput = new FileInputStream(secondFile)) {
        secondProps = new Properties();
        secondProps.load(secondFileinput);
      }
    } catch (Exception err) {
      Trace.logError(messages[23], messages[20] + secondPath);
      secondProps = null;
    }

    if (checkBothLoaded(firstProps, secondProps)) {
      compareFirstKeys(firstProps, secondProps);
      compareSecondKeys(firstProps, secondProps);
      // The closing count includes differences whose reports were suppressed by the flags.
      if (differenceCount > 0) {
        System.out.println(messages[24] + differenceCount);
      } else {
        System.out.println(messages[22]);
      }
    }
  }

  private void printSettings() {

    System.out.println(messages[30]);
    System.out.println(messages[31]);

    System.out.println(messages[25] + firstPath);
    System.out.println(messages[28] + secondPath);
    System.out.println(messages[27] + String.valueOf(printValues));
    System.out.println(messages[26] + String.valueOf(reportMissingInSecond));
    System.out.println(messages[29] + String.valueOf(reportMissingInFirst));
    System.out.println(messages[32] + String.valueOf(reportDifferences));

    System.out.println(messages[33]);
  }

  /**
   * Prints the entry count of each loaded file and a message naming the failed file or files;
   * returns true only when neither argument is null.
   */
  private boolean checkBothLoaded(Properties firstProps, Properties secondProps) {

    System.out.println(" ");

    if (firstProps != null)
      System.out.println(messages[15] + firstProps.size());

    if (secondProps != null)
      System.out.println(messages[13] + secondProps.size());

    if (firstProps != null && secondProps == null)
      System.out.println(messages[17]);
    if (firstProps == null && secondProps != null)
      System.out.println(messages[16]);
    if (firstProps == null && secondProps == null)
      System.out.println(messages[14]);

    return (!(firstProps == null || secondProps == null));
  }

  /**
   * Reports keys missing from the second file and value differences. compareSecondKeys relies on
   * every shared key having been handled here.
   */
  private void compareFirstKeys(Properties firstProps, Properties secondProps) {

    Enumeration keysEnum = firstProps.keys();
    while (keysEnum.hasMoreElements()) {
      String key = (String) keysEnum.nextElement();
      String valueFromFirst = (String) firstProps.get(key);

      // Stop on an entry whose value is not a string
      if (valueFromFirst == null) {
        System.out.println(key + messages[12]);
        return;
      }
      String valueFromSecond = (String) secondProps.get(key);
      compareEntry(key, valueFromFirst, valueFromSecond);
    }
  }

  /**
   * Handles only keys that are absent from the first file; shared keys are skipped so each is
   * compared once.
   */
  private void compareSecondKeys(Properties firstProps, Properties secondProps) {

    Enumeration keysEnum = secondProps.keys();

    while (keysEnum.hasMoreElements()) {
      String key = (String) keysEnum.nextElement();
      String valueFromSecond = (String) secondProps.get(key);

      // Stop on an entry whose value is not a string
      if (valueFromSecond == null) {
        System.out.println(key + messages[18]);
        return;
      }

      String valueFromFirst = (String) firstProps.get(key);

      // Keys present in both files were already compared
      if (valueFromFirst != null)
        continue;

      compareEntry(key, valueFromFirst, valueFromSecond);
    }
  }

  /**
   * Newlines in both values are turned into a literal backslash-n before printing, so "a" newline
   * "b" prints as a\nb on one line. A null first value means the key is missing from the first
   * file; a null second value means it is missing from the second.
   */
  private void compareEntry(String key, String valueFromFirst, String valueFromSecond) {
    if (valueFromFirst != null)
      valueFromFirst = valueFromFirst.replaceAll("\n", messages[11]);

    if (valueFromSecond != null)
      valueFromSecond = valueFromSecond.replaceAll("\n", messages[8]);

    // Check for missing keys in the first file
    if (valueFromFirst == null) {
      differenceCount++;
      if (!reportMissingInFirst)
        return;
      if (printValues) {
        System.out.println(messages[2] + key + " = " + valueFromSecond);
      }
      System.out.println(messages[4] + key);
      return;
    }

    // Check for missing keys in the second file
    if (valueFromSecond == null) {
      differenceCount++;
      if (!reportMissingInSecond)
        return;
      if (printValues) {
        System.out.println(messages[9] + key + " = " + valueFromFirst);
      }
      System.out.println(messages[7] + key);
      return;
    }

    // Compare the values for the key. We know they are both valid at this
    // point.

    if (!valueFromFirst.equals(valueFromSecond)) {
      differenceCount++;
      if (!reportDifferences)
        return;
      if (printValues) {
        System.out.println(messages[5] + key);
        System.out.println(messages[6] + valueFromFirst + "");
        System.out.println(messages[10] + valueFromSecond + "");
      } else {
        System.out.println(messages[3] + key);
      }
    }

  }

  /**
   * Flags are parsed with Boolean.valueOf, so only a case-insensitive "true" is true; "yes" gives
   * false.
   */
  public static void main(String[] args) {
    PropertiesCompare comparator = null;

    if (args != null && args.length == 6) { // file1, file2, printValues,
      // reportMissingInSecond,
      // reportMissingInFirst,
      // reportDifferences values
      comparator = new PropertiesCompare(args[0], args[1], Boolean.valueOf(args[2]).booleanValue(),
          Boolean.valueOf(args[3]).booleanValue(), Boolean.valueOf(args[4]).booleanValue(),
          Boolean.valueOf(args[5]).booleanValue());
    } else if (args != null && args.length == 3) { // file1, file2, printValues
      // values, default other values
      comparator = new PropertiesCompare(args[0], args[1], Boolean.valueOf(args[2]).booleanValue(),
          true, true, true);
    } else if (args != null && args.length == 2) { // file1, file2 values,
      // default other values
      comparator = new PropertiesCompare(args[0], args[1], true, true, true, true);
    } else if (args != null && args.length > 0) {
      return;
    } else {
      // Reached with no arguments, or when args is null.
      comparator = new PropertiesCompare();
    }

    comparator.performCompare();

  }

  /**
   * Read only by index, so inserting or reordering entries shifts what every caller prints.
   */
  private static final String[] messages = {
      "first.properties", "second.properties",
      "  in second: ", "Different value: ",
      "Missing in first file: ", "Different value: ",
      "  first:  ", "Missing in second file: ",
      "\\\\n", "  in first: ",
      "  second: ", "\\\\n",
      " has no string value in the first file", "Entries in second file: ",
      "Neither file could be loaded", "Entries in first file: ",
      "The first file could not be loaded", "The second file could not be loaded",
      " has no string value in the second file", xorToString(toXorChars("")),
      xorToString(toXorChars("")), xorToString(toXorChars("")),
      "No differences", xorToString(toXorChars("")),
      "Differences: ", "First file:  ",
      "Report missing in second: ", "Print values:             ",
      "Second file: ", "Report missing in first:  ",
      "Properties compare", "==================",
      "Report differences:       ", "------------------"

  };

  /**
   * Flips the single character only when the string has length exactly 1; longer strings come back
   * unchanged as a new char array.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x14;
    }
    return chars;
  }

  // Decodes an obfuscated message string with a repeating five-value key
  private static String xorToString(char[] chars) {
    // Changes the array in place: the XOR value at index i is chosen by i % 5, so indexes 0, 5 and
    // 10 share a value. The result is interned.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 119;
          break;
        case 1:
          key = 62;
          break;
        case 2:
          key = 33;
          break;
        case 3:
          key = 5;
          break;
        default:
          key = 20;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
