package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Simple thread safe queue class that supports blocking when removing objects
 * from the queue.
 *
 */
public class BlockingQueue
{


   /**
    * The collection of objects in the queue.
    */
   protected Vector m_vQueue;


   /**
    * Constructor.
    */
   public BlockingQueue()
   {
      m_vQueue = new Vector();
   }


   /**
    * Retrieves an object from the from of the queue.  This method will block
    * forever until an object is present in the queue.
    *
    * @return The object retrieved from the queue.
    *
    * @throws java.lang.InterruptedException Thrown when the thread blocked on
    *                                        this method is interrupted.
    */
   public Object remove()
         throws java.lang.InterruptedException
   {
      synchronized(m_vQueue)
      {
         while (m_vQueue.isEmpty())
         {
            m_vQueue.wait();
         }
         Object objReturn = m_vQueue.firstElement();
         m_vQueue.removeElement(objReturn);
         return objReturn;
      }
   }


   /**
    * Retrieves an object from the from of the queue.  If an object is not
    * present in the queue before the lTimeout time, then a
    * ExceptionNoValue exception is thrown.
    *
    * @param lTimeout The time that this should wait in milliseconds for the
    *                 object to be available in the queue.  An
    *                 ExceptionInvalidArgument is thrown if lTimeout is zero.
    *                 To block until forever, use the remove() method.
    *
    * @return The object retrieved from the queue.
    *
    * @throws ExceptionNoValue             Thrown if an object is not available
    *                                      by the timeout or the waiting
    *                                      thread is interrupted.
    *
    * @throws ExceptionInvalidArgument     Thrown if lTimeout is zero.
    */
   public Object remove(long lTimeout)
         throws ExceptionNoValue, ExceptionInvalidArgument
   {
      if (lTimeout == 0)
      {
         Trace.logError(
               lookupStrings[0],
               lookupStrings[1]);
         throw new ExceptionInvalidArgument(
               lookupStrings[5]);
      }
      else
      {
         boolean bTimedOut = false;
         Object objReturn;
         try
         {
            synchronized(m_vQueue)
            {
               long lEnd = System.currentTimeMillis() + lTimeout;
               while (m_vQueue.isEmpty() && !bTimedOut)
               {
                  m_vQueue.wait(lTimeout);
                  lTimeout = lEnd - System.currentTimeMillis();
                  if (m_vQueue.isEmpty() && lTimeout <= 0)
                  {
                     bTimedOut = true;
                  }
               }
               if (bTimedOut)
               {
                  throw new ExceptionNoValue();
               }
               objReturn = m_vQueue.firstElement();
               m_vQueue.removeElement(objReturn);
            }
         }
         catch(InterruptedException e)
         {
            Trace.logError(
                  lookupStrings[2],
                  lookupStrings[6] +
                  e);
            throw new ExceptionNoValue();
         }
         catch(NoSuchElementException e)
         {
            Trace.logError(
                  lookupStrings[4],
                  lookupStrings[3] +
                  e);
            throw new ExceptionNoValue();
         }
         return objReturn;
      }
   }


   /**
    * Adds an object to the queue of objects.
    *
    * @param objAdd Object to add.
    */
   public void add(Object objAdd)
   {
      synchronized(m_vQueue)
      {
         m_vQueue.addElement(objAdd);
         m_vQueue.notify();
      }
   }


   /**
    * Returns true if the queue is empty, false otherwise.
    *
    * @return True or false based on the contents of the queue.
    */
   public boolean isEmpty()
   {
      return m_vQueue.isEmpty();
   }


   /**
    * Returns the size of the queue.
    *
    * @return The size of the queue.
    */
   public int size()
   {
      return m_vQueue.size();
   }


   /**
    * This method removes the element at the index value provided.
    *
    * @param nIndex The index of the element to remove.
    */
   public void removeElementAt(int nIndex)
   {
      synchronized(m_vQueue)
      {
         m_vQueue.removeElementAt(nIndex);
      }
   }


   /**
    * This method gets the element at nIndex without removing it.
    *
    * @param nIndex The index of the element to get.
    *
    * @return The object that was looked up.
    */
   public Object elementAt(int nIndex)
   {
      Object objReturn;
      synchronized(m_vQueue)
      {
         objReturn = m_vQueue.elementAt(nIndex);
      }
      return objReturn;
   }


   /**
    * This method removes the element provided.
    *
    * @param object The element to remove.
    *
    * @return True if the element was removed, false otherwise.
    */
   public boolean removeElement(Object object)
   {
      boolean bReturn;
      synchronized(m_vQueue)
      {
         bReturn = m_vQueue.removeElement(object);
      }
      return bReturn;
   }

   private static final String[] lookupStrings = new String[] { decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")) };


   /**
    * Converts an encoded string to characters, masking a single character.
    */
   private static char[] prepare(String sEncoded)
   {
      char[] chars = sEncoded.toCharArray();
      if (chars.length == 1)
      {
         chars[0] ^= 0x4c;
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
               nKey = 111;
               break;
            case 1:
               nKey = 116;
               break;
            case 2:
               nKey = 69;
               break;
            case 3:
               nKey = 110;
               break;
            default:
               nKey = 76;
               break;
         }
         chars[i] = (char)(chars[i] ^ nKey);
      }
      return new String(chars).intern();
   }

}
