/*
 * Loads a class by name in two tries: first through Class.forName with this class's own loader,
 * then through the current thread's context class loader, logging an info trace after each failed
 * try. ClassNotFoundException is thrown only when both tries fail.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

public class ClassLoading
{
   

   public static Class forName(String className)
         throws ClassNotFoundException
   {
      Class cClass = null;
      // Try getting the class based on the classloader for this
      // class.
      try
      {
         cClass = Class.forName(className);
      }
      catch(Exception e)
      {
         Trace.logInfo(
               lookupStrings[0],
               lookupStrings[3] +
               className +
               lookupStrings[4]);
      }
      // Reached only when the first try failed; passing true initializes the class, as the
      // one-argument form does.
      if (cClass == null)
      {
         // Then try using the context class loader explicitly.
         try
         {
            cClass = Class.forName(
                  className,
                  true,
                  Thread.currentThread().getContextClassLoader());
         }
         catch(Exception e)
         {
            Trace.logInfo(
                  lookupStrings[1],
                  lookupStrings[2] +
                  className);
            throw new ClassNotFoundException(className);
         }
      }
      return cClass;
   }


   /**
    * Built once when the class loads, by running each literal through prepare and then decode; the
    * results are interned.
    */
   private static final String[] lookupStrings = new String[] { decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")) };


   /**
    * Converts an encoded string to characters, masking a single character.
    */
   private static char[] prepare(String sEncoded)
   {
      char[] chars = sEncoded.toCharArray();
      if (chars.length == 1)
      {
         chars[0] ^= 0x5d;
      }
      return chars;
   }


   /**
    * Decodes the characters with a repeating five value key.
    */
   private static String decode(char[] chars)
   {
      // Each char is XORed with one of five keys chosen by its index modulo 5, so the key pattern
      // repeats every five characters, and applying it twice restores the input.
      for (int i = 0; i < chars.length; i++)
      {
         int nKey;
         switch (i % 5)
         {
            case 0:
               nKey = 9;
               break;
            case 1:
               nKey = 51;
               break;
            case 2:
               nKey = 65;
               break;
            case 3:
               nKey = 125;
               break;
            default:
               nKey = 93;
               break;
         }
         chars[i] = (char)(chars[i] ^ nKey);
      }
      return new String(chars).intern();
   }

}
