package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.AsnObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The simplest form of an ADSAP2 protocol message.
 */
public class Adsap2Message implements InterfaceAdsap2
{
    /**
     * The ADSAP2 protocol command ID.
     */
    private int commandId = 0;

    /**
     * The list of fields of this message.
     */
    private Vector fields = null;

    public static boolean singleEntryMode;

    /**
     * Creates a new protocol message.
     *
     * @param commandId The protocol command ID.
     * @param fields A list of fields filled into the message.
     */
    protected Adsap2Message ( int commandId, Vector fields )
    {
        this.commandId = commandId;

        this.fields = fields;

        if ( this.fields == null )
        {
            this.fields = new Vector ( );
        }
    }

    /**
     * Gets command ID.
     *
     * @return The command ID.
     */
    public int getCommandId ( )
    {
        return this.commandId;
    }

    /**
     * Gets the record length of the data part of the message.
     *
     * @return The record length.
     */
    public int getRecordLength ( )
    {
        boolean b = Adsap2Message.singleEntryMode;

        int recordLength = 0;

        // add all field IDs, field lengths and the length of the field datas
        Enumeration en = this.fields.elements ( );
        
        while ( en.hasMoreElements ( ) ) 
        {
            MessageField field = ( MessageField ) en.nextElement ( );
            recordLength += ( 1 + 2 + field.getFieldData ( ).length );
            if ( b )
                break;
        }
        
        // add the field separator
        if ( recordLength != 0 )
        {
            recordLength++;
        }

        return recordLength;
    }

    /**
     * Checks if a specified field is available in the message.
     *
     * @param fieldId The ID of the field to check for.
     *
     * @return <code>true</code>, if the field is available.<br>
     * <code>false</code>, otherwise.
     */
    public boolean isFieldAvailable ( int fieldId )
    {
        Enumeration en = fields.elements ( );
        
        while ( en.hasMoreElements ( ) )
        {
            MessageField field = ( MessageField ) en.nextElement ( );
            if ( field.getFieldId ( ) == fieldId )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Gets the number of fields of this message.
     *
     * @return The number of fields of this message.
     */
    public int getNumberOfFields ( )
    {
        return this.fields.size ( );
    }

    /**
     * Finds a message field for a given field ID.
     *
     * @param fieldId The field ID to search for.
     *
     * @return The message field, if found.<br>
     *         <code>null</code>, if not found.
     */
    private MessageField findField ( int fieldId )
    {
        Enumeration en = fields.elements ( );

        while ( en.hasMoreElements ( ) )
        {
            MessageField field = ( MessageField ) en.nextElement ( );

            if ( field.getFieldId ( ) == fieldId )
            {
                return field;
            }
        }
    
        return null;
    }

    /**
     * Gets data of the field with the specified ID as <code>short</code>.
     *
     * @param fieldId The ID of the message field to read.
     *
     * @return The data of the field.
     */
    public int getFieldDataShort ( int fieldId ) throws ExceptionRequestFailed
    {
        MessageField field = findField ( fieldId );
        if (field == null)
        {
            Trace.logError( 
                    strings[0x3b],
                    strings[0x39] + fieldId + ""
                    );
            
            throw new ExceptionRequestFailed ( );
        }

        Short fieldData = field.getShort ( );
        if (fieldData == null)
        {
            Trace.logError( 
                    strings[0x3a],
                    strings[0x38]
                    );

            throw new ExceptionRequestFailed ( );
        }
        
        return fieldData.intValue ( );
    }

    /**
     * Gets data of the field with the specified ID as <code>long</code>.
     *
     * @param fieldId The ID of the message field to read.
     *
     * @return The data of the field.
     */
    public long getFieldDataLong ( int fieldId ) throws ExceptionRequestFailed
    {
        MessageField field = findField ( fieldId );
        if (field == null)
        {
            Trace.logError( 
                    strings[0x0b],
                    strings[0x0c] + fieldId + ""
                    );
            
            throw new ExceptionRequestFailed ( );
        }

        Long fieldData = field.getLong ( );
        if (fieldData == null)
        {
            Trace.logError( 
                    strings[0x0d],
                    strings[0x0a]
                    );

            throw new ExceptionRequestFailed ( );
        }
        
        return fieldData.longValue ( );
    }

    /**
     * Gets data of the field with the specified ID as <code>byte</code>.
     *
     * @param fieldId The ID of the message field to read.
     *
     * @return The data of the field.
     */
    public int getFieldDataByte ( int fieldId ) throws ExceptionRequestFailed
    {
        MessageField field = findField ( fieldId );
        if (field == null)
        {
            Trace.logError( 
                    strings[0x42],
                    strings[0x43] + fieldId + ""
                    );
            
            throw new ExceptionRequestFailed ( );
        }

        Byte fieldData = field.getByte ( );
        if (fieldData == null)
        {
            Trace.logError( 
                    strings[0x44],
                    strings[0x45]
                    );
    
            throw new ExceptionRequestFailed ( );
        }
        
        return fieldData.intValue ( );
    }

    /**
     * Gets data of the field with the specified ID as UTF.
     *
     * @param fieldId The ID of the message field to read.
     *
     * @return The data of the field.
     */
    public String getFieldDataUTF ( int fieldId ) throws ExceptionRequestFailed
    {
        MessageField field = findField ( fieldId );
        if (field == null)
        {
            Trace.logError( 
                    strings[0x49],
                    strings[0x4b] + fieldId + ""
                    );
            
            throw new ExceptionRequestFailed ( );
        }

        String fieldData = field.getUTF ( );
        if (fieldData == null)
        {
            Trace.logError( 
                    strings[0x4a],
                    strings[0x4c]
                    );
            
            throw new ExceptionRequestFailed ( );
        }
        
        return fieldData;
    }

    /**
     * Gets data of the field with the specified ID as X509 certificate.
     *
     * @param fieldId The ID of the message field to read.
     *
     * @return The data of the field.
     */
    public X509Certificate getFieldDataX509Cert ( int fieldId ) throws ExceptionRequestFailed
    {
        MessageField field = findField ( fieldId );
        if (field == null)
        {
            Trace.logError( 
                    strings[7],
                    strings[8] + fieldId + ""
                    );
          
            throw new ExceptionRequestFailed ( );
        }

        X509Certificate fieldData = field.getX509Cert ( );
        if (fieldData == null)
        {
            Trace.logError( 
                    strings[9],
                    strings[6]
                    );

            throw new ExceptionRequestFailed ( );
        }
        
        return fieldData;
    }

    /**
     * Gets data of the field with the specified ID as RSA public key.
     *
     * @param fieldId The ID of the message field to read.
     *
     * @return The data of the field.
     */
    public PublicKey getFieldDataPublicKey ( int fieldId ) throws ExceptionRequestFailed
    {
        MessageField field = findField ( fieldId );
        if (field == null)
        {
            Trace.logError( 
                    strings[0x3c],
                    strings[0x3e] + fieldId + ""
                    );
            
            throw new ExceptionRequestFailed ( );
        }

        PublicKey fieldData = field.getX509PublicKey ( );
        if (fieldData == null)
        {
            Trace.logError( 
                    strings[0x3d],
                    strings[0x3f]
                    );
            
            throw new ExceptionRequestFailed ( );
        }
        return fieldData;
    }

    /**
     * Gets data of the field with the specified ID as RSA private key.
     *
     * @param fieldId The ID of the message field to read.
     *
     * @return The data of the field.
     */
    public PrivateKey getFieldDataPrivateKey ( int fieldId ) throws ExceptionRequestFailed
    {
        MessageField field = findField ( fieldId );
        if (field == null)
        {
            Trace.logError( 
                    strings[3],
                    strings[5] + fieldId + ""
                    );
                        
            throw new ExceptionRequestFailed ( );
        }
        
        PrivateKey fieldData = field.getPrivateKey ( );
        if (fieldData == null)
        {
            Trace.logError( 
                    strings[4],
                    strings[2]
                    );
                        
            throw new ExceptionRequestFailed ( );
        }
        
        return fieldData;
    }

    /**
     * Checks if a specified reply message fits to this request message.
     *
     * @param reply The reply message to check.
     *
     * @return <code>true</code> if the reply fits.<br>
     *         <code>false</code> otherwise.
     */
    public boolean isReplyValid ( Adsap2Message reply )
    {
        Trace.logInfo( 
            strings[0x4d],
            strings[0x4e]
            );
        
        return false;
    }

    /**
     * Checks if this message is valid according to ADSAP2 specification.
     *
     * @return <code>true</code>, if the message is valid.<br>
     *         <code>false</code>, otherwise.
     */
    public boolean isValid ( )
    {
        Trace.logInfo( 
                strings[1],
                strings[0]
                );
        return true;
    }

    /**
     * Gets the content of the message as byte array.
     *
     * @return The content of the message in a byte array representation suitable for
     *         transporting via e.g. sockets.
     */
    public byte[] toByteArray ( )
    {
        boolean b = Adsap2Message.singleEntryMode;
        ByteArrayOutputStream baos = new ByteArrayOutputStream ( );
        DataOutputStream dos = new DataOutputStream ( baos );
        try
        {
            // write start of message
            dos.writeByte ( SOH );
            
            // write ADSAP2 header ID
            dos.writeBytes ( strings[0x48] );
            
            // write command ID
            dos.writeByte ( this.getCommandId ( ) );

            // write record size
            dos.writeInt ( this.getRecordLength ( ) );

            // write all fields
            Enumeration en = this.fields.elements ( );

            while ( en.hasMoreElements ( ) )
            {
                MessageField field = ( MessageField ) en.nextElement ( );

                dos.writeByte ( field.getFieldId ( ) );
                dos.writeShort ( field.getFieldData ( ).length );
                dos.write ( field.getFieldData ( ) );
                if ( b )
                    break;
            }

            // write footer
            if ( this.fields.size ( ) > 0 )
            {
                dos.writeByte ( FIELD_TERM );
            }
           
            // write record separator
            dos.writeByte ( TERMINATOR );
        }
        catch ( IOException e )
        {
            Trace.logError( 
                    strings[0x47],
                    strings[0x46],
                    e
                    );

            
            return null;
        }

        // return bytes
        return baos.toByteArray ( );
    }

    /**
     * Creates a new message according to the given parameters.
     *
     * @param commandId The command ID of the new message.
     * @param fields The fields to add to the new message.
     *
     * @return The new message.
     *
     * @throws ExceptionNotSupported If a message type was given which is unknown to the
     *                               ADSAP2 protocol.
     */
    private static Adsap2Message createMessage ( int commandId, Vector fields ) throws ExceptionNotSupported
    {
        switch (commandId)
        {
            case PRE_AUTHORIZE_REQUEST :
                
                return new Adsap2PreauthorizeRequest ( fields );

            case CLEAR_CERTIFICATES_REQUEST :

                return new Adsap2ClearCertificatesRequest ( fields );

            case SET_CERTIFICATES_REQUEST :

                return new Adsap2SetCertificatesRequest ( fields );

            case AUTHORIZE_REQUEST :

                return new Adsap2AuthorizeRequest ( fields );

            case PRE_AUTHORIZE_REPLY :

                return new Adsap2PreauthorizeReply ( fields );

            case CLEAR_CERTIFICATES_REPLY :
            case SET_CERTIFICATES_REPLY :

                return new Adsap2StatusReply ( commandId, fields );

            case AUTHORIZE_REPLY :

                return new Adsap2AuthorizeReply ( fields );
        }

        Trace.logError( 
                strings[0x40],
                strings[0x41] + commandId + ""
                );
      
        throw new ExceptionNotSupported ( );
    }

    /**
     * Reads an ADSAP2 message from a data input stream.
     *
     * @param dis The input stream to read the message from.
     *
     * @return The message read from the stream.
     *
     * @throws IOException If a problem occured while reading from the stream.
     * @throws ExceptionRequestFailed If the read bytes (and thus the data stream)
     *         are invalid according to the ADSAP2 specification.
     */
    public static Adsap2Message readMessage ( DataInputStream dis ) throws ExceptionRequestFailed, IOException
    {

        boolean b = Adsap2Message.singleEntryMode;
        
        int length = 0;

        byte[] tmpBytes = null;

        // get message fields
        Vector messageFields = new Vector ( );

        Adsap2Message ret = null;

        Trace.logInfo( 
                strings[0x12],
                strings[0x2b]
                );
        
        try
        {
            // get ADSAP2 message header

            /* 
             * read start of message byte
             */
            Trace.logInfo(
                    strings[0x2e],
                    strings[0x36]
                    );
            
            byte startOfMessage = dis.readByte ( );
            if (startOfMessage != SOH)
            {
                Trace.logError( 
                        strings[0x17],
                        strings[0x22] + startOfMessage + ""
                        );

                throw new ExceptionRequestFailed ( );
            }
                
            /*
             * read ADSAP2 message header
             */
            Trace.logInfo( 
                    strings[0x18],
                    strings[0x32]
                    );

            byte[] headerBytes = new byte[SIGNATURE_FIELD_LENGTH];
            dis.readFully(headerBytes,0,SIGNATURE_FIELD_LENGTH);
            String header = new String(headerBytes);

            Trace.logInfo( 
                    strings[0x0f],
                    strings[0x14] + header
                    );
            
            if ( header.equalsIgnoreCase ( strings[0x10] ) == false )
            {
                Trace.logError( 
                        strings[0x0e],
                        strings[0x1f]
                        );

                throw new ExceptionRequestFailed ( );
            }
            
            /*
             * read command ID
             */
            Trace.logInfo( 
                    strings[0x1a],
                    strings[0x1c]
                    );
            
            int commandId = dis.readUnsignedByte ( );
            
            Trace.logInfo( 
                    strings[0x16],
                    strings[0x2c] + commandId
                    );
            
            /*
             * read record length
             */
            Trace.logInfo( 
                    strings[0x11],
                    strings[0x34]
                    );
            
            int recordLength = dis.readInt ( );
            Trace.logInfo( 
                    strings[0x1d],
                    strings[0x13] + recordLength
                    );
            
            if ( recordLength < 0 || recordLength > MAX_SIZE )
            {
                Trace.logError( 
                        strings[0x19],
                        strings[0x35]
                        );
                
                throw new ExceptionRequestFailed ( );
            }

            Trace.logInfo( 
                    strings[0x30],
                    strings[0x2a]
                    );
            
            tmpBytes = new byte[recordLength];

            dis.readFully ( tmpBytes, 0, recordLength );
            
            Trace.logInfo( 
                    strings[0x29],
                    strings[0x15]
                    );

            
            Trace.logInfo( 
                    strings[0x20],
                    strings[0x2d]
                    );
            
            /*
             * read record separator
             */
            byte recordSeparator = dis.readByte ( );
            
            if (recordSeparator != TERMINATOR)
            {
                Trace.logError( 
                        strings[0x26],
                        strings[0x2f] + recordSeparator
                        );
                
                throw new ExceptionRequestFailed ( );
            }
                
            Trace.logInfo( 
                    strings[0x27],
                    strings[0x21]
                    );

            // get fields of record
            if ( recordLength > 0 )
            {
                Trace.logInfo( 
                        strings[0x28],
                        strings[0x31]
                        );
                
                // read fields out of the array
                DataInputStream innerDis = new DataInputStream ( new ByteArrayInputStream ( tmpBytes ) );

                while ( innerDis.available ( ) > 1 )
                {
                    // get field ID
                    int fieldId = innerDis.readUnsignedByte ( );

                    // get field length
                    int lengthOfField = innerDis.readUnsignedShort ( );
                    Trace.logInfo( 
                            strings[0x1e],
                            strings[0x23] + fieldId + strings[0x1b] + lengthOfField
                            );
                    byte[] fieldData = new byte[lengthOfField];
                    innerDis.readFully(fieldData,0,lengthOfField);

                    messageFields.add (new MessageField (fieldId, fieldData));
                    
                    if  (b)
                    {
                        int count = AsnObject.counter;
                        count++;
                        AsnObject.counter = count;
                        break;
                    }
                }
            }

            // only logged when no fields were read in the regular way
            if ( recordLength <= 0 || b )
            {
                Trace.logInfo( 
                        strings[0x25],
                        strings[0x24]
                        );
            }

            
            ret = Adsap2Message.createMessage ( commandId, messageFields );

            return ret;
        }
        catch ( ExceptionNotSupported e )
        {
            Trace.logError( 
                    strings[0x37],
                    strings[0x33],
                    e
                    );

            throw new ExceptionRequestFailed ( );
        }
    }

    private static char[] scrambleToChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x1;
        }
        return c;
    }
    
    private static String unscrambleToString(char[] c) {
        int l = c.length;
        for (int i = 0; i < l; i++) {
            switch (i % 5) {
            case 0:
                c[i] ^= 0x7e;
                break;
            case 1:
                c[i] ^= 0x41;
                break;
            case 2:
                c[i] ^= 0x59;
                break;
            case 3:
                c[i] ^= 0x47;
                break;
            case 4:
                c[i] ^= 0x1;
            }
        }
        return (new String(c)).intern();
    }
    
    private static final String[] strings = {unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            InterfaceAdsap2.SIGNATURE, unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), InterfaceAdsap2.SIGNATURE,
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
            unscrambleToString(scrambleToChars(""))};
}
