/*
 * Keeps one process-wide Credentials object in a static field and forwards each static getter and
 * setter to it, so all callers read and change the same username, password and attributes.
 */
package com.valtarex.lib.util;

public class CachedCredentials
{

   /**
    * Replaces the shared object; every later call, including clearCredentials, acts on this
    * instance.
    */
   public static void setCredentials(Credentials credentials)
   {
      s_Credentials = credentials;
   }


   public static void setCredentials(UsernamePassword up)
   {
      s_Credentials.setCredentials(up);
   }


   public static void setCredentials(String sUsername, String sPassword)
   {
      s_Credentials.setUsernamePassword(sUsername, sPassword);
   }


   public static UsernamePassword getCredentials()
   {
      return(s_Credentials.getUsernamePassword());
   }


   public static Credentials getAllCredentials()
   {
      return(s_Credentials);
   }


   public static String getUsername()
   {
      return(s_Credentials.getUsername());
   }


   public static String getPassword()
   {
      return(s_Credentials.getPassword());
   }


   public static void clearCredentials()
   {
      s_Credentials.clearCredentials();
   }


   private static Credentials s_Credentials = new Credentials();

}
