package com.valtarex.lib.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A class that can hold credentials information.  The username and password 
 * are stored in a UsernamePassword object; further attributes are stored
 * in an attributes table.
 */
public class Credentials
{

   /**
    * Standard username key.
    */
   public static final String USERNAME;


   /**
    * Standard password key.
    */
   public static final String PASSWORD;


   /**
    * SSH2 Passphrase key.
    */
   public static final String SSH2_PASS_PHRASE;


   /**
    * SSH2 Private Key.
    */
   public static final String SSH2_PRIVATE_KEY;


   /**
    * Default constructor.
    */
   public Credentials()
   {
      super();
   }


   /**
    * Constructor.
    *
    * @param sUsername String holding the username.
    * @param sPassword String holding the password presented in the same way
    *                  that the password will be submitted over the 
    *                  network.
    */
   public Credentials(String sUsername, String sPassword)
   {
      usernamePassword.setUsernamePassword(sUsername, sPassword);
   }


   @Override
   public Object clone()
   {
      Credentials newCreds = new Credentials(
            new String(getUsername()),
            new String(getPassword()));
      Enumeration e = attributes.keys();
      while(e.hasMoreElements())
      {
         Object key = e.nextElement();
         Object value = attributes.get(key);
         if (value != null && value instanceof String)
         {
            newCreds.setAttribute(
                  (String)key,
                  new String((String)value));
         }
         else
         {
            newCreds.setAttribute((String)key, value);
         }
      }
      return newCreds;
   }


   /**
    * The credential attributes hashtable.
    */
   private Hashtable attributes = new Hashtable();


   /**
    * Username and password attributes.
    */
   private UsernamePassword usernamePassword = new UsernamePassword();


   /**
    * This mehtod sets the specified credential attribute's value.  For the
    * keys that stand for the username or the password, the internal
    * UsernamePassword object is updated instead of the attributes table.
    *
    * @param sKey Key of the attribute.
    *
    * @param objValue Value of the attribute.
    */
   public void setAttribute(String sKey, Object objValue)
   {
      if (sKey.equals(lookupStrings[2]))
      {
         usernamePassword.setUsername(objValue.toString());
         return;
      }
      if (sKey.equals(lookupStrings[3]))
      {
         usernamePassword.setPassword(objValue.toString());
         return;
      }
      attributes.put(sKey, objValue);
   }


   /**
    * Retrieves the credential attribute's value.  For the keys that stand
    * for the username or the password, the value is retrieved from the
    * internal UsernamePassword object; otherwise it is looked up in the
    * attributes table.
    *
    * @param sKey The key of the attribute.
    *
    * @return The Object holding the value.
    */
   public Object getAttribute(String sKey)
   {
      if (sKey.equals(lookupStrings[0]))
      {
         return getUsername();
      }
      else if (sKey.equals(lookupStrings[1]))
      {
         return getPassword();
      }
      else
      {
         return attributes.get(sKey);
      }
   }


   /**
    * Retrieves the attribute value as a String, or null if undefined.
    *
    * @param sKey Key of the attribute.
    *
    * @return The string value, or null if attribute not defined.
    */
   public String getAttributeAsString(String sKey)
   {
      Object objValue = getAttribute(sKey);
      if (objValue == null)
      {
         return null;
      }
      else
      {
         return objValue.toString();
      }
   }


   /**
    * Retrieves the attribute value as a String, or a default value if 
    * undefined.
    *
    * @param sKey Key of the attribute.
    * @param sDefault Default value for the attribute.
    *
    * @return The string value, or the default value if attribute not defined.
    */
   public String getAttributeAsString(String sKey, String sDefault)
   {
      String sReturn = getAttributeAsString(sKey);
      return (sReturn == null ? sDefault : sReturn);
   }


   /**
    * This method will replace the internal UsernamePassword object holding
    * the username and password.
    *
    * @param up The UsernamePassword object holding the username and
    *           password.
    */
   public void setCredentials(UsernamePassword up)
   {
      usernamePassword = up;
   }


   /**
    * This method will provide the internal UsernamePassword object holding
    * the username and password.
    *
    * @return The UsernamePassword object list holding the username and
    *         password.
    */
   public UsernamePassword getUsernamePassword()
   {
      return usernamePassword;
   }


   public String getUsername()
   {
      return usernamePassword.getUsername();
   }


   public String getPassword()
   {
      return usernamePassword.getPassword();
   }


   /**
    * This method will set the username and password in the internal
    * UsernamePassword object.
    *
    * @param sUsername  String holding the username.
    * @param sPassword String holding the password presented in the same way
    *                  that the password will be submitted over the
    *                  network.
    */
   public void setUsernamePassword(String sUsername, String sPassword)
   {
      usernamePassword.setUsernamePassword(sUsername, sPassword);
   }


   /**
    * This method will clear the credentials.
    */
   public void clearCredentials()
   {
      usernamePassword.setUsernamePassword("", "");
      attributes.clear();
   }

   private static final String[] lookupStrings;

   static
   {
      String[] strings = new String[4];
      SSH2_PRIVATE_KEY = "ssh2.privateKey";
      USERNAME = "username";
      PASSWORD = "password";
      SSH2_PASS_PHRASE = "ssh2.passPhrase";
      strings[0] = USERNAME;
      strings[1] = PASSWORD;
      strings[2] = USERNAME;
      strings[3] = PASSWORD;
      lookupStrings = strings;
   }


   /**
    * Converts an encoded string to characters, masking a single character.
    */
   private static char[] prepare(String sEncoded)
   {
      char[] chars = sEncoded.toCharArray();
      if (chars.length == 1)
      {
         chars[0] ^= 9;
      }
      return chars;
   }


   /**
    * Decodes the characters with a repeating five value key.
    */
   private static String decode(char[] chars)
   {
      for (int i = 0; i < chars.length; i++)
      {
         int nKey;
         switch (i % 5)
         {
            case 0:
               nKey = 59;
               break;
            case 1:
               nKey = 107;
               break;
            case 2:
               nKey = 30;
               break;
            case 3:
               nKey = 82;
               break;
            default:
               nKey = 9;
               break;
         }
         chars[i] = (char)(chars[i] ^ nKey);
      }
      return new String(chars).intern();
   }
}
