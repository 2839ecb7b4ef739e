/*
 * Represents one protocol message, either built for sending or parsed step by step from a
 * SocketChannel. A parsed packet starts in state 0, and read() fills a 10-byte header buffer.
 * parseHeader() checks the header and swaps in a body buffer sized to the record length plus one
 * trailer byte (state 1). parseFields() then splits that buffer into id/length/data/terminator
 * fields and sets state 2. Any error also sets state 2 with a non-zero errorCode, so callers check
 * isComplete() and then isValid(). A packet built with a command id starts complete, takes fields
 * through addField() and is turned into bytes by toByteArray().
 */
package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProxyPacket
{
    public static final int ERROR_NONE = 0;

    public static final int ERROR_BAD_HEADER = 1;

    public static final int ERROR_BODY_TOO_LONG = 2;

    public static final int ERROR_FIELD_TOO_LONG = 3;

    public static final int ERROR_FIELD_NOT_TERMINATED = 4;

    public static final int ERROR_BAD_TRAILER = 5;

    public static final int ERROR_EOS = 6;

    private int cmd;

    private int errorCode = ERROR_NONE;

    /**
     * Backing store for fields. parseFields() writes here directly because a parsed packet's
     * public view is read-only.
     */
    private HashMap fieldMap = new HashMap();

    /**
     * For the no-arg constructor this becomes an unmodifiable view, so addField() and
     * removeField() throw UnsupportedOperationException on parsed packets. Packets built with a
     * command id keep the mutable map.
     */
    private Map fields = this.fieldMap;

    /**
     * 0 means reading the header, 1 means reading the body and trailer, and 2 means complete or
     * failed. The initial value 2 is what makes a packet built with ProxyPacket(int) complete at
     * once.
     */
    private int state = 2;

    /**
     * Sized to exactly the bytes expected for the current state; bufferPos counts how many have
     * arrived.
     */
    private byte[] buffer;

    private int bufferPos = 0;

    private static final String[] encodedStrings;
    static {
    	encodedStrings = new String[] {
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars("")),
    			decodeString(toXorChars(""))
    	};
    }
    
    public ProxyPacket()
    {
        this.state = 0;

        this.buffer = new byte[AppConstants.HEADER_LEN];
        this.bufferPos = 0;
        this.fields = Collections.unmodifiableMap(this.fieldMap);
    }

    public ProxyPacket(int cmd)
    {
        this.cmd = cmd;
    }

    public String toString()
    {
        String badreturn = "";
        Iterator it = this.fieldMap.keySet().iterator();
        while (it.hasNext())
        {
            Integer key = (Integer)it.next();
            byte[] dum = (byte[])this.fieldMap.get(key);
            String res = "";
            for (int i = 0; i < dum.length; i++)
            {
                String hexval = Integer.toHexString(dum[i] & 0xFF);
                if (hexval.length() == 1)
                    res = res + "0" + hexval;
                else
                    res = res + hexval;
            }
            badreturn = badreturn + key + encodedStrings[12] + res + encodedStrings[13];
        }
        if (badreturn.length() > 0) {
            badreturn = badreturn.substring(0, badreturn.length() - 2);
        }
        return encodedStrings[9] + this.cmd + encodedStrings[14] + this.errorCode + encodedStrings[10] + badreturn + encodedStrings[11];
    }

    public boolean isValid()
    {
        return this.errorCode == ERROR_NONE;
    }

    public int getErrorCode()
    {
        return this.errorCode;
    }

    public int getCmd()
    {
        if (!isComplete()) {
            throw new UnsupportedOperationException(encodedStrings[16]);
        }
        return this.cmd;
    }

    public void addField(int id, byte[] data)
    {
        this.fields.put(new Integer(id), data);
    }

    public void removeField(int id)
    {
        this.fields.remove(new Integer(id));
    }

    public boolean containsField(int id)
    {
        if (!isComplete())
            throw new UnsupportedOperationException(encodedStrings[15]);
        return this.fields.containsKey(new Integer(id));
    }

    public byte[] getField(int id)
    {
        if (!isComplete())
            throw new UnsupportedOperationException(encodedStrings[3]);
        return (byte[])this.fields.get(new Integer(id));
    }

    public Iterator getFieldIds()
    {
        if (!isComplete())
            throw new UnsupportedOperationException(encodedStrings[2]);
        return this.fields.keySet().iterator();
    }

    public boolean isComplete()
    {
        return this.state == 2;
    }

    /**
     * Can be called repeatedly on a non-blocking channel. Each call keeps reading until the packet
     * completes or the channel has nothing to give, resuming from bufferPos.
     */
    public void read(SocketChannel sc)
            throws IOException
    {
        if (isComplete())
        {
            Trace.logError(encodedStrings[5], encodedStrings[4]);

            throw new UnsupportedOperationException(encodedStrings[7]);
        }

        while (this.state != 2)
        {
            // Sizing each read to the bytes still missing stops a single read from taking bytes
            // beyond the current buffer, such as the start of the body while the header is being
            // read.
            ByteBuffer bb = ByteBuffer.allocate(this.buffer.length - this.bufferPos);
            int numbytes = sc.read(bb);
            // 0 bytes means no data for now, and the partial state is kept for the next call. -1
            // is end of stream and ends the packet with ERROR_EOS.
            if (numbytes <= 0) {
                if (numbytes == -1) {
                    Trace.logError(encodedStrings[6], encodedStrings[8]);
                    this.errorCode = ERROR_EOS;
                    this.state = 2;
                }
                return;
            }
            else
            {
                bb.flip();
                int bytes = bb.remaining();
                bb.get(this.buffer, this.bufferPos, bytes);
                this.bufferPos += bytes;

                // Parsing runs only once the current buffer is full. parseHeader() replaces the
                // buffer, so the loop goes on to read the body at its new size.
                if (this.bufferPos == this.buffer.length)
                    switch (this.state)
                    {
                        case 0:
                            parseHeader();

                            break;
                        case 1:
                            parseFields();
	                }
			}
		}
	}

    private void parseHeader()
    {
        if (this.buffer[0] != AppConstants.SOH) {
            this.errorCode = ERROR_BAD_HEADER;
            this.state = 2;

            return;
        }

        // Header bytes 1 through 4 must equal the signature's bytes.
        byte[] sig = AppConstants.SIGNATURE.getBytes();
        for (int i = 1; i <= sig.length; i++) {
            if (sig[(i - 1)] != this.buffer[i]) {
                this.errorCode = ERROR_BAD_HEADER;
                this.state = 2;
                return;
            }
        }

        this.cmd = (this.buffer[AppConstants.CMD_OFFSET] & 0xFF);

        int newSize = 0;
        // Reads a big-endian 32-bit length; for example, bytes 00 00 01 00 give 256. A set top bit
        // makes the int negative, which the check below rejects along with anything over MAX_SIZE.
        for (int i = 0; i < AppConstants.RECORD_LENGTH_FIELD_LENGTH; i++) {
            newSize <<= 8;
            newSize |= this.buffer[(AppConstants.RECORD_LEN_OFFSET + i)] & 0xFF;
        }
        if (newSize < 0 || newSize > AppConstants.MAX_SIZE) {
            this.errorCode = ERROR_BODY_TOO_LONG;
            this.state = 2;

            return;
        }

        // One extra byte holds the trailer. A record length of 0 gives a one-byte buffer, which
        // parseFields() accepts as a packet with no fields.
        this.buffer = new byte[newSize + AppConstants.TRAILER_LEN];
        this.bufferPos = 0;
        this.state = 1;
    }

    private void parseFields()
    {
        int pos = 0;
        // max indexes the trailer byte, so all field data must end before it.
        int max = this.buffer.length - 1;
        if (this.buffer[max] != AppConstants.TRAILER) {
            this.errorCode = ERROR_BAD_TRAILER;
            this.state = 2;

            return;
        }
        while (pos < max)
        {
            int id = this.buffer[(pos++)] & 0xFF;
            // Both length bytes must fit before the trailer.
            if (pos + 2 > max) {
                this.errorCode = ERROR_FIELD_TOO_LONG;
                this.state = 2;

                return;
            }

            int length = this.buffer[(pos++)] & 0xFF;
            length <<= 8;
            length |= this.buffer[(pos++)] & 0xFF;
            // Example: a body of 01 00 03 'a' 'b' 'c' FF plus the trailer gives max 7. After the
            // id and length, pos is 3, and 3 + 3 + 1 = 7 passes, leaving the terminator at index
            // 6.
            if (pos + length + AppConstants.FIELD_TERM_LEN > max) {
                this.errorCode = ERROR_FIELD_TOO_LONG;
                this.state = 2;

                return;
            }
            byte[] data = new byte[length];
            System.arraycopy(this.buffer, pos, data, 0, length);
            pos += length;
            // A repeated id overwrites the earlier value, and fields parsed before an error stay
            // in the map.
            this.fieldMap.put(new Integer(id), data);
            if (this.buffer[(pos++)] != -1) {
                this.errorCode = ERROR_FIELD_NOT_TERMINATED;
                this.state = 2;

                return;
            }
        }

        this.state = 2;

        this.buffer = null;
    }

    public byte[] toByteArray()
    {
        // A packet still being read cannot be turned into bytes; one that ended with an error can,
        // since errorCode is not checked.
        if (this.state != 2) {
            throw new UnsupportedOperationException(encodedStrings[0]);
        }
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            DataOutputStream dos = new DataOutputStream(bos);

            // Fields are written in HashMap iteration order, which is neither insertion order nor
            // id order.
            Iterator it = getFieldIds();
            while (it.hasNext())
            {
                int key = ((Integer)it.next()).intValue();
                byte[] value = getField(key);

                dos.writeByte(key);
                // writeShort keeps only the low 16 bits, matching the two-byte length that
                // parseFields() reads.
                dos.writeShort(value.length);
                dos.write(value);
                dos.writeByte(AppConstants.FIELD_TERM);
            }
            dos.close();

            byte[] fieldBytes = bos.toByteArray();

            bos.reset();

            dos = new DataOutputStream(bos);
            dos.writeByte(AppConstants.SOH);
            dos.writeBytes(AppConstants.SIGNATURE);
            dos.writeByte(this.cmd);
            // The record length counts field bytes only, not the trailer, matching the size
            // parseHeader() expects before it adds TRAILER_LEN.
            dos.writeInt(fieldBytes.length);
            dos.write(fieldBytes);
            dos.writeByte(AppConstants.TRAILER);
            dos.close();

            return bos.toByteArray();
        }
        catch (IOException x)
        {
            throw new RuntimeException(x);
        }
    }

    private static char[] toXorChars(String s) {
    	char xorKey = 0x63;
    	char[] c = s.toCharArray();
    	if(c.length == 1 ) {
    		c[0] = (char) (c[0] ^ xorKey);
    	}
    	return c;
    }
    
    // XOR-decodes an obfuscated string with a five-byte rolling key
    private static String decodeString(char[] c) {
    	for (int i = 0, len = c.length; i < len; i++) {
    		switch (i % 5) {
				case 0: {
					c[i] = (char) (c[i] ^ 0x01);
					break;
				}
				case 1: {
					c[i] = (char) (c[i] ^ 0x59);
					break;
				}
				case 2: {
					c[i] = (char) (c[i] ^ 0x7F);
					break;
				}
				case 3: {
					c[i] = (char) (c[i] ^ 0x4F);
					break;
				}
				default: {
					c[i] = (char) (c[i] ^ 0x63);
				}
    		}
    	}	

    	return (new String(c)).intern();
    }
}
