package com.valtarex.lib.util;

import java.util.Base64;

/** String helpers. */
public class StringUtilities
{
  /** Standard Base64 in one line, without line breaks. */
  public static String encodeAsBase64(byte[] data)
  {
    return Base64.getEncoder().encodeToString(data);
  }
}
