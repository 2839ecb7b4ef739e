package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.DefaultComboBoxModel;

/**
 * This class provides storage and reading capabilities to a data model 
 * based on DefaultComboBoxModel to allow users of the a default combo box
 * to save the values that are entered without having to write the code
 * to handle reading and writing to a file.
 *
 */
public class DefaultComboBoxModelStringStore
      extends DefaultComboBoxModel
{

   /**
    * This construct will create a new DefaultComboBoxModelStringStore.
    * Unlimited entries may be added.  A limit to the number of entries to
    * store may be specified via an extended constructor.
    *
    * @param sFilename Name of the file to hold the data in the list.
    * @param bRead Set to true to read the entries in to the list.  A file
    *              that does not exist leaves the list empty.
    *
    * @throws ExceptionInvalidArgument Thrown if the sFileName value is not
    *                                  valid.
    *
    * @throws IOException Thrown if the list could not be loaded.
    */
   public DefaultComboBoxModelStringStore(String sFilename, boolean bRead)
         throws ExceptionInvalidArgument, IOException
   {
      this(sFilename, bRead, 0);
   }


   /**
    * This construct will create a new DefaultComboBoxModelStringStore.
    * The maximum number of entries may be specified using nMaxEntries.
    *
    * @param sFilename Name of the file to hold the data in the list.
    * @param bRead Set to true to read the entries in to the list.  A file
    *              that does not exist leaves the list empty.
    * @param nMaxEntries The maximum number of entries that can be
    *                    submitted in the list at any one time.  When 0 or
    *                    less is provided, then the limit is ignored.
    *
    * @throws ExceptionInvalidArgument Thrown if the sFileName value is null
    *                                  or blank.
    *
    * @throws IOException Thrown if the list could not be loaded.
    */
   public DefaultComboBoxModelStringStore(
         String sFileName,
         boolean bRead,
         int nMaxEntries)
         throws ExceptionInvalidArgument, IOException
   {
      super();
      if (sFileName == null)
      {
         throw new ExceptionInvalidArgument();
      }
      sFileName = sFileName.trim();
      if (sFileName.equals(""))
      {
         throw new ExceptionInvalidArgument();
      }
      m_nMaxStrings = nMaxEntries;
      m_File = new File(sFileName);
      if (bRead)
      {
         read();
      }
   }
   

   /**
    * This method will read in the entries in the file.  If there are any
    * entries in the list, they will be wiped out.
    *
    * @return The number of entries read.
    *
    * @throws IOException Thrown if the list could not be loaded.
    */
   public synchronized int read()
         throws IOException
   {
      FileReader fr = null;
      BufferedReader br = null;
      // Get rid of all the exisitng entries.
      removeAllElements();
      try
      {
         fr = new FileReader(m_File);
         br = new BufferedReader(fr);
         String sLine;
         while((sLine = br.readLine()) != null)
         {
            sLine = sLine.trim();
            if (!sLine.equals(""))
            {
               insertString(sLine, -1);
            }
         }
      }
      catch(java.io.FileNotFoundException e)
      {
         // don't really care.
      }
      catch(IOException e)
      {
         Trace.logError(
               lookupStrings[0],
               lookupStrings[1] +
               m_File.getName() +
               lookupStrings[2]);
         if (br != null)
         {
            br.close();
            br = null;
         }
         if (fr != null)
         {
            fr.close();
            fr = null;
         }
         throw e;
      }
      finally
      {
         if (br != null)
         {
            br.close();
            br = null;
         }
         if (fr != null)
         {
            fr.close();
            fr = null;
         }
      }
      return getSize();
   }


   /**
    * This method will write out the entries in the ComboBoxModel back to
    * disk.
    *
    * @throws IOException Thrown if the list could not be written.
    */
   public synchronized void write()
         throws IOException
   {
      FileWriter fw = null;
      BufferedWriter bw = null;
      try
      {
         fw = new FileWriter(m_File);
         bw = new BufferedWriter(fw);
         for(int i = 0; i < getSize(); i++)
         {
            Object obj = getElementAt(i);
            bw.write(obj.toString());
            bw.newLine();
         }
      }
      catch(IOException e)
      {
         Trace.logError(
               lookupStrings[5],
               lookupStrings[4] +
               m_File.getName() +
               lookupStrings[3]);
         if (bw != null)
         {
            bw.close();
            bw = null;
         }
         if (fw != null)
         {
            fw.close();
            fw = null;
         }
         throw e;
      }
      finally
      {
         if (bw != null)
         {
            bw.close();
            bw = null;
         }
         if (fw != null)
         {
            fw.close();
            fw = null;
         }
      }
   }


   /**
    * This method appends the object to the end of the list.  If the object
    * is already in the list, then the list is left unchanged.  If the
    * maximum number of entries has been specified and the list is full,
    * then the object is not added.  If the object is null, it will be
    * ignored.
    *
    * @param obj The object to add.  The comparison and use of the object
    *            within the list will be based on it's string representation.
    *            If the object is null, it will be ignored.
    */
   @Override
   public synchronized void addElement(Object obj)
   {
      if (obj == null)
      {
         return;
      }
      else
      {
         insertString(obj.toString(), -1);
      }
   }


   /**
    * This method inserts the object to the list at the specified index.  
    * If the object is already in the list, then the entry in the list will
    * be moved to the specified index /unless/ the object is already in the
    * list at an index less than the specified index.  In this case, the
    * entry is a no op.
    * If the maximum number of entries has been specified and the list is
    * full, then the last allowed entry in the list will be removed.
    * If the object is null, it will be ignored.
    *
    * @param obj The object to add.  The comparison and use of the object
    *            within the list will be based on it's string representation.
    *            If the object is null, it will be ignored.
    * @param nIndex The index to store the object at.
    */
   @Override
   public synchronized void insertElementAt(Object obj, int nIndex)
   {
      if (obj == null)
      {
         return;
      }
      else
      {
         insertString(obj.toString(), nIndex);
      }
   }


   /**
    * This method removes the specified element from the list if it is in
    * the list.  If the object is not in the list or if the object is null,
    * then no action will be taken.
    *
    * @param obj The object to remove.  The object will be compared to the
    *            list of elements based on it's string representation.  If
    *            the object is null, no action will be taken.
    */
   @Override
   public synchronized void removeElement(Object obj)
   {
      if (obj == null)
      {
         return;
      }
      else
      {
         int nIndex = indexOfString(obj.toString());
         if (nIndex >= 0)
         {
            removeElementAt(nIndex);
         }
      }
   }


   /**
    * This method will retrieve the index of the provided string.
    *
    * @param sSearch The string for which to search.
    *
    * @return The index of the string, or -1 if the string is not in the
    *         list.
    */
   private synchronized int indexOfString(String sSearch)
   {
      for(int i = 0; i < getSize(); i++)
      {
         if (sSearch.equals(getElementAt(i)))
         {
            return i;
         }
      }
      return -1;
   }
   
   
   /**
    * This method will insert the string into the list at the provided
    * index.  If the string is already in the list at or after the index,
    * it is removed first; if it is already in the list before the index,
    * or the string is appended and already present, nothing changes.
    * If the nMaxStrings value is specified and the list is full, then
    * a string appended or inserted past the last allowed entry is dropped,
    * otherwise the last allowed entry in the list is removed.
    * 
    * @param sEntry Entry to insert.
    * @param nIndex Index to insert it at.  If less than zero, then the
    *               string is inserted at the end of the list.
    * 
    * @return True unless the string is null or blank.
    */
   private synchronized boolean insertString(String sEntry, int nIndex)
   {
      if (sEntry == null)
      {
         return false;
      }
      sEntry = sEntry.trim();
      if (sEntry.equals(""))
      {
         return false;
      }
      int nFound = indexOfString(sEntry);
      if (nFound >= 0)
      {
         if (nIndex >= 0 && nFound >= nIndex)
         {
            removeElementAt(nFound);
         }
         else
         {
            return true;
         }
      }
      // If the amount to store is limited and the current amount of entries
      // has reached the limit...
      if (m_nMaxStrings > 0 && getSize() >= m_nMaxStrings)
      {
         // If we are appending to the list, or inserting past its last
         // allowed entry, then the new entry is dropped.
         if (nIndex < 0 || nIndex >= m_nMaxStrings)
         {
            return true;
         }
         // Otherwise remove the last allowed entry in the list.
         else
         {
            removeElementAt(m_nMaxStrings - 1);
         }
      }
      if (nIndex < 0)
      {
         super.addElement(sEntry);
      }
      else
      {
         super.insertElementAt(sEntry, nIndex);
      }
      return true;
   }


   /**
    * The maximum amount of Strings to hold.
    */
   private int m_nMaxStrings = 0;


   /**
    * The file to use to write out the entries.
    */
   private File m_File = null;
   
   
   /**
    * This method will return a string representation of the object.  The
    * string is the file name followed by the string representation of the
    * DefaultComboBoxModel.
    * 
    * @return A string representation of the object.
    */
   @Override
   public synchronized String toString()
   {
      return m_File.getName() + "" + super.toString();
   }

   private static final String[] lookupStrings = new String[] { decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")) };


   /**
    * Converts an encoded string to characters, masking a single character.
    */
   private static char[] prepare(String sEncoded)
   {
      char[] chars = sEncoded.toCharArray();
      if (chars.length == 1)
      {
         chars[0] ^= 0x77;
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
               nKey = 7;
               break;
            case 1:
               nKey = 48;
               break;
            case 2:
               nKey = 27;
               break;
            case 3:
               nKey = 94;
               break;
            default:
               nKey = 119;
               break;
         }
         chars[i] = (char)(chars[i] ^ nKey);
      }
      return new String(chars).intern();
   }

}
