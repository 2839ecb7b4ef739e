package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;

public class SocketAttachment
{
    SocketChannel channel;

    SelectionKey selectionKey;

    // buffers to hold data transfer between the
    // channel and the app: readBuffer is input,
    // writeBuffer is output. pendingWrites is a list
    // of writes we've enqueued for processing after
    // the one in currentWriteBuffer is done.
    private ByteBuffer readBuffer;

    private ByteBuffer writeBuffer;

    private ByteBuffer currentWriteBuffer;

    private LinkedList pendingWrites = new LinkedList();

    private Object lock;

    public SocketAttachment(SocketChannel channel, Selector selector,
            Object lock, ByteBuffer readBuffer, ByteBuffer writeBuffer)
            throws IOException
    {
        this.channel = channel;
        this.channel.configureBlocking(false);
        this.readBuffer = readBuffer;
        this.writeBuffer = writeBuffer;
        this.currentWriteBuffer = this.writeBuffer;
        this.lock = lock;
        register(selector);
    }

    /**
     * attach ourself to the selector (again maybe), cancelling any previous
     * registration.
     */
    void register(Selector selector) throws IOException
    {
        Trace.logInfo(SocketAttachment.messages[5],
                SocketAttachment.messages[4] + channel + " " + selector + " "
                        + selectionKey);

        if (selectionKey != null)
        {
            try
            {
                selectionKey.cancel();
            }
            catch (Exception e)
            {}
        }

        selectionKey = channel.register(selector, 0, this);

        Trace.logInfo(SocketAttachment.messages[2],
                SocketAttachment.messages[3] + channel + " " + selectionKey);

        updateReadInterest();
        updateWriteInterest();
    }

    public void close()
    {
        try
        {
            selectionKey.attach(null);
        }
        catch (Exception e)
        {}

        readBuffer = null;
        writeBuffer = null;
        currentWriteBuffer = null;

        try
        {
            selectionKey.cancel();
        }
        catch (Exception e)
        {}

        try
        {
            channel.close();
        }
        catch (Exception e)
        {}
    }

    /**
     * Add the supplied array, wrapped in a buffer, to the pending writes list,
     * and if none is currently active start the write process.
     * 
     * @param bytes the array to write
     */
    public void write(byte[] bytes)
    {
        synchronized (pendingWrites)
        {
            pendingWrites.addLast(ByteBuffer.wrap(bytes));
            if (pendingWrites.size() == 1)
            {
                // set the current write to be the task we are about to add.
                if (currentWriteBuffer == writeBuffer)
                {
                    currentWriteBuffer = (ByteBuffer) pendingWrites.removeFirst();
                }
            }
        }
        synchronized (lock)
        {
            selectionKey.selector().wakeup();
            try
            {
                updateWriteInterest();
            }
            catch (CancelledKeyException cke)
            {
                Trace.logError(SocketAttachment.messages[0],
                        SocketAttachment.messages[1], cke);
            }
        }
    }

    /**
     * schedule or deschedule write activity to match whether there is data
     * left to write.
     * 
     */
    final void updateWriteInterest()
    {
        if (currentWriteBuffer.hasRemaining())
        {
            selectionKey.interestOps(selectionKey.interestOps()
                    | SelectionKey.OP_WRITE);
        }
        else
        {
            selectionKey.interestOps(selectionKey.interestOps()
                    & ~SelectionKey.OP_WRITE);
        }
    }

    /**
     * schedule or deschedule read activity to match whether there is the
     * capacity to buffer more data for reading.
     * 
     */
    final void updateReadInterest()
    {
        if (readBuffer.limit() == readBuffer.capacity()
                && readBuffer.position() == 0)
        {
            selectionKey.interestOps(selectionKey.interestOps()
                    & ~SelectionKey.OP_READ);
        }
        else
        {
            selectionKey.interestOps(selectionKey.interestOps()
                    | SelectionKey.OP_READ);
        }
    }

    ByteBuffer getReadBuffer()
    {
        return readBuffer;
    }

    ByteBuffer getWriteBuffer()
    {
        return writeBuffer;
    }

    void setReadBuffer(ByteBuffer readBuffer)
    {
        this.readBuffer = readBuffer;
    }

    void setWriteBuffer(ByteBuffer writeBuffer)
    {
        synchronized (pendingWrites)
        {
            ByteBuffer oldWritBuffer = this.writeBuffer;
            this.writeBuffer = writeBuffer;
            if (oldWritBuffer == currentWriteBuffer)
            {
                currentWriteBuffer = this.writeBuffer;
            }
        }
    }

    /**
     * write as much as we can. If there is more left to write, turn on the
     * OP_WRITE interest.
     * 
     */
    void doWrite() throws IOException
    {
        if ((selectionKey.readyOps() & SelectionKey.OP_WRITE) != 0)
        {
          int writtenBytes = channel.write(currentWriteBuffer);
          // keep writing while more than 1Kb went out per call
          while (writtenBytes > 1024)
          {
            writtenBytes = channel.write(currentWriteBuffer);

          }
          // if there is more to write to on this write Buffer, do nothing.
          // if this is not the client writeBuffer, then we have finished with this write
          // and can check the pendingWrites to see if there is another item ready to write.
          if (!currentWriteBuffer.hasRemaining()
                  && currentWriteBuffer != writeBuffer)
          {
              synchronized (pendingWrites)
              {
                  if(pendingWrites.size() == 0)
                  {
                      this.currentWriteBuffer = writeBuffer;
                  }
                  else
                  {
                      this.currentWriteBuffer = (ByteBuffer) pendingWrites.removeFirst();
                  }
              }
          }
          updateWriteInterest();
        }
    }

    void doRead() throws IOException
    {
        if ((selectionKey.readyOps() & SelectionKey.OP_READ) != 0)
        {
            // read as much as we can.
            readBuffer.compact();
            int readBytes = channel.read(readBuffer);
            if (readBytes == -1)
            {
              Trace.logError(SocketAttachment.messages[7],
                  SocketAttachment.messages[8]);
              throw new IOException(SocketAttachment.messages[6]);
            }
            while (readBytes > 1024)
            {
              readBytes = channel.read(readBuffer);

            }
            readBuffer.flip();
            updateReadInterest();
        }
    }

    void handle() throws IOException
    {
        doWrite();
        doRead();
    }

    private static final String[] messages = new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    private static char[] toXorChars(String str)
    {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ 20);
        }
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int ctr = 0, len = chars.length; ctr < len; ctr++)
        {
            chars[ctr] = (char) (chars[ctr] ^ getXorValue((char) ctr));
        }
        return new String(chars).intern();
    }

    private static int getXorValue(char argument)
    {
        switch (argument % 5)
        {
            case 0:
                return (char) 108;

            case 1:
                return (char) 18;

            case 2:
                return (char) 9;

            case 3:
                return (char) 57;

            case 4:
            default:
                return (char) 20;
        }
    }

}
