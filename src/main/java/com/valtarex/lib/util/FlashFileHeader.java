package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class reads the header of the flash file. The whole header is read by the
 * constructor; the getters return the values found there.
 */
public class FlashFileHeader {
    /**
     * -Start of the version data
     * -Length of the version data
     */
    private final int versionOffset =  120;
    private final int versionLength =  32;

    /**
     * -Start of the date data
     * -Length of the date data
     */
    private final int dateOffset =  6;
    private final int dateLength =  10;

    /**
     * -Start of the time data
     * -Length of the time data
     */
    private final int timeOffset =  16;
    private final int timeLength =  10;

    /**
     * -Start of the filetype data
     * -Length of the filetype data
     */
    private final int typeOffset =  56;
    private final int typeLength =  1;

    /**
     * -Start of the data offset data
     * -Length of the data offset data
     */
    private final int dataOffsetField =  152;
    private final int dataOffsetFieldLength =  4;

    /**
     * -Start of the data length data
     * -Length of the data length data
     */
    private final int dataSizeField =  156;
    private final int dataSizeFieldLength =  4;

    /**
     * -Maximum number of bytes that readBytes extracts at once
     */
    private final int maxBlockLength = 160;

    /**
     * -Start of the Country code data
     * -Length of the Country code data
     */
    private final int countryOffset =  59;
    private final int countryLength =  2;

    /**
     * -Start of the Language code data
     * -Length of the Language code data
     */
    private final int languageOffset =  61;
    private final int languageLength =  3;

    /**
     * -Integer representation of the flash file types
     */
    private final int typeCodeOne =  1;
    private final int typeCodeTwo =  2;
    private final int typeCodeThree =  3;
    private final int typeCodeFour =  4;

    private static final String tagLabels[];

    private static final String tagLabelsAlt[];

    private final int unknownCode = 0x00;

    // File type names that select type two or type one
    private final String typeTwoName1 = "L";
    private final String typeTwoName2 = "T";
    private final String typeTwoName3 = "U";
    private final String typeOneName1 = "F";
    private final String typeOneName2 = "B";
    private final String typeOneName3 = "S";

    private final int valueOne = 1;
    private final int valueTwo = 2;

    // The different data defined in the flash file header
    private String version;
    private String country;
    private String language;
    private Date createDateTime;
    private int productFamilyCode;
    private int productOEMCode;
    private int productCode;
    private byte[] buffer;
    private boolean digitalSignatureOK;
    private String digitalSignatureMsg;

    // The flash file type
    private int flashFileType;

    // The data offset and data size
    private int dataOffset;
    private int dataSize;

    private static final String strings[] =
        {"ISO-8859-1", fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        "dd.MM.yyyy HH:mm:ss",
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), "ISO-8859-1",
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};

    static {
        tagLabels = new String[] {fromXorChars(toXorChars(""))};
        tagLabelsAlt = new String[] {fromXorChars(toXorChars(""))};
    }

    /**
     * Constructor.
     * Reads the whole header data of the flash file.
     *
     * @param fileInputStream Contains the inputstream of the flash file.
     *
     * @throws IOException When a read error from the flash file occurs or when the format of
     * the flash file is incorrect.
     */
    public FlashFileHeader(InputStream fileInputStream) throws IOException {
        boolean shortCircuit = ThreadContinuous.shortCircuit;

        int availableLength = 0;
        int headerSize = 0;
        digitalSignatureOK = false;
        digitalSignatureMsg = "";

        // -1 marks a code that was not found in the flash file.
        productFamilyCode = -1;
        productOEMCode = -1;
        productCode = -1;

        Trace.logInfo(strings[45], strings[9]);

        // Read all available data of the flash file
        availableLength = fileInputStream.available();

        Trace.logInfo(strings[27], strings[13] + availableLength);

        // Create buffer to store flash file header data
        buffer = new byte[1024];

        // Fill buffer with data from the flash file.
        headerSize = fileInputStream.read(buffer);

        // Get the flash file version from within the header.
        version = readTrimmedString(readBytes(versionOffset, versionLength,buffer));

        Trace.logInfo(strings[40], strings[12] + version);

        // Get the country code from within the header.
        country = readTrimmedString(readBytes(countryOffset, countryLength,buffer));

        Trace.logInfo(strings[15], strings[37] + country);

        // Get the language code from within the header.
        language = readTrimmedString(readBytes(languageOffset, languageLength,buffer));

        Trace.logInfo(strings[28], strings[35] + language);

        // Get the date and time code from within the header.
        String date = readString(buffer, dateOffset, dateLength);
        String time = readString(buffer, timeOffset, timeLength);
        date = date.trim() + " " + time.trim();
        SimpleDateFormat dateFormat = new SimpleDateFormat(strings[4]);
        createDateTime = dateFormat.parse(date, new ParsePosition(0));

        Trace.logInfo(strings[10], strings[18]);

        // Get the offset to the compressed data from within the header
        dataOffset = readInt(readBytes(dataOffsetField, dataOffsetFieldLength, buffer));

        Trace.logInfo(strings[17], strings[43] + dataOffset);

        // Get the size of the compressed data from within the header
        dataSize = readInt(readBytes(dataSizeField, dataSizeFieldLength, buffer));

        Trace.logInfo(strings[46], strings[21] + dataSize);

        if (dataSize < 0 || dataSize > availableLength)
            throw new StreamCorruptedException();

        // Create a new buffer to hold the data part of the flash file
        byte dataBuffer[] = new byte[dataSize];

        // When the complete data part of the flash file is available in the input stream...
        if((dataOffset + dataSize) <= availableLength)
        {
            // Read the data part of the flash file into the buffer.
            try
            {
                fileInputStream.skip(dataOffset - headerSize);
                headerSize = fileInputStream.read(dataBuffer);

                Trace.logInfo(strings[22], strings[39] + headerSize);
            }
            catch(IOException e)
            {
                Trace.logInfo(strings[31], strings[14]);
                throw e;
            }
        }

        // Use an offset to be able to step through the buffer
        int compressedOffset = 0;
        int blockLength = 0;
        int blockID = 0;

        // Save current buffer
        byte[] headerBuffer = buffer;

        // Swap the buffers.
        buffer = dataBuffer;
        dataOffset = 0;

        // For all blocks in the flash file...
        while (blockLength + 5  < dataSize)
        {
            Trace.logInfo(strings[25], strings[19] + blockLength);

            // Determine the Block ID
            blockID = 0;
            blockID = ((int)(dataBuffer[compressedOffset] & 0xff) << 8) + (int)(dataBuffer[compressedOffset + 1] & 0xff);

            Trace.logInfo(strings[32], strings[11] + blockID);

            // Get the full block length
            if (blockID != 1 && blockID != 2)
                blockLength = ((int)(dataBuffer[compressedOffset + 2] & 0xff) << 8) + (int)(dataBuffer[compressedOffset + 3] & 0xff);
            else
                blockLength = 2;

            Trace.logInfo(strings[36], strings[20] + blockLength);

            // Check if the blockID is the firmware blockID with an OEM ID
            if (blockID == 1)
            {
                productOEMCode = ((int)(dataBuffer[compressedOffset + 4] & 0xff) << 8) + (int)(dataBuffer[compressedOffset + 5] & 0xff);

                Trace.logInfo(strings[6], strings[8] + productOEMCode);

                if(shortCircuit)
                    Trace.toggleFlag = !Trace.toggleFlag;
            }

            // Check if the blockID is the firmware blockID with a product family id
            if (blockID == 2)
            {
                productFamilyCode = ((int)(dataBuffer[compressedOffset + 4] & 0xff) << 8) + (int)(dataBuffer[compressedOffset + 5] & 0xff);

                Trace.logInfo(strings[24], strings[44] + productFamilyCode);

                Trace.logInfo(strings[7], strings[3]);
            }

            // Go to the next block, skip the full block length + 4 bytes of the previous block.
            // This because the blockID (2 bytes) and the blockLength (2 bytes) were also stored
            // in the flash file.
            compressedOffset = compressedOffset + blockLength + 4;
            blockLength = compressedOffset;

            Trace.logInfo(strings[33], strings[38] + compressedOffset + strings[34] + blockLength);

            if(shortCircuit)
                break;
        }

        // If the OEM code or the product family code could not be read the structure of the flash file is not correct.
        if((productOEMCode == -1) || (productFamilyCode == -1))
        {
            Trace.logInfo(strings[23], strings[5] + productOEMCode + strings[29] + productFamilyCode);

            throw new StreamCorruptedException();
        }

        // Determine the file type
        String fileType = "";
        fileType = readTrimmedString(readBytes(typeOffset, typeLength,headerBuffer));

        System.out.println(strings[42] +  fileType);

        if(!shortCircuit && (fileType.equalsIgnoreCase(typeTwoName1) || fileType.equalsIgnoreCase(typeTwoName2) || fileType.equalsIgnoreCase(typeTwoName3)))
            flashFileType = typeCodeTwo;
        else
            if(!shortCircuit && (fileType.equalsIgnoreCase(typeOneName1) || fileType.equalsIgnoreCase(typeOneName2) || fileType.equalsIgnoreCase(typeOneName3)))
                flashFileType = typeCodeOne;
            else
                // When none of the strings above could be matched then this is not a valid file type.
                // Throw an exception to indicate an error.
                {
                    Trace.logInfo(strings[26], strings[41]);

                    throw new StreamCorruptedException();
                }

        Trace.logInfo(strings[16], strings[30] + flashFileType);
    }

    /**
     * Method to get the version information from the header.
     */
    public String getVersion() throws IOException {
        return version;
    }

    /**
     * Method to get the country information from the header.
     */
    public String getCountry() throws IOException {
        return country;
    }

    /**
     * Method to get the language information from the header.
     */
    public String getLanguage() throws IOException {
        return language;
    }

    /**
     * Method to get the creation date information from the header.
     */
    public Date getCreateDateTime() throws IOException {
        return createDateTime;
    }

    /**
     * Method to get the product family code from the header.
     *
     * @return The product family code.
     */
    public int getProductFamilyCode() throws IOException {
        return productFamilyCode;
    }

    /**
     * Method to get the product OEM code from the header.
     *
     * @return The product OEM code.
     */
    public int getProductOEMCode() throws IOException {
        return productOEMCode;
    }

    /**
     * Method to get the structure type of the flash file.
     *
     * @return The flash file type.
     */
    public int getFlashFileType() throws IOException {
        return flashFileType;
    }

    /**
     *
     * @return true if the digital signature could be verified ok
     * @throws IOException
     */
    public boolean isDigitalSignatureOK() throws IOException
    {
        return digitalSignatureOK;
    }

    /**
     * Returns the message about the digital signature.
     */
    public String getDigitalSignatureMsg() throws IOException
    {
        return digitalSignatureMsg;
    }

//-----------------------------------------------------------------------------
//   Private methods:
//-----------------------------------------------------------------------------

    /**
     * Extract the String out of the byte array 'data'.
     * At first this method will get the total string length by searching for the 0 character.
     * The '0' character is the terminator and should only appear at the end of the string.
     *
     * @param data Contains the byte array from which the string must be extracted.
     * @param offset Contains the data offset in the byte array.
     * @param maxLength Contains the maximum length of the data.
     *
     * @return The extracted string.
     *
     * @throws IOException When the string cannot be decoded.
     */
    private String readString(byte []data, int offset, int maxLength) throws IOException {
        int realLength = maxLength;
        int i=0;

        boolean shortCircuit = ThreadContinuous.shortCircuit;

        // Search for end character - determine actual string length
        do {
            if (i >= maxLength)
                break;
            if (data[offset + i] == 0x00)
                break;
            i++;

            if(shortCircuit)
                break;
        } while (true);

        realLength = i;

        Trace.logInfo(strings[1], strings[2] + new String(data, offset, realLength));

        return new String(data, offset, realLength, strings[0]);
    }

    /**
     * Method to extract data bytes from the buffer.
     *
     * @param offset Contains the offset from which the data bytes must be extracted.
     * @param length Contains the number of bytes that must be extracted.
     * @param source Contains the buffer from which the bytes must be extracted.
     *
     * @throws IOException When an incorrect value is supplied to determine the data bytes.
     */
    private byte[] readBytes(int offset, int length, byte[] source) throws IOException {
        Trace.logInfo(strings[48], strings[52] + length + strings[51] + offset);

        if(length > maxBlockLength)
        {
            Trace.logInfo(strings[49], strings[50]);
            throw new StreamCorruptedException();
        }

        byte[] dest = new byte[length];
        System.arraycopy(source, offset, dest, 0, length);
        return dest;
    }

    /**
     * Method to extract a string out of a byte array.
     * The string extracted will be trimmed.
     *
     * @param data Contains the byte array from which the string must be extracted.
     *
     * @throws IOException When the string cannot be decoded.
     */
    private String readTrimmedString(byte[] data) throws IOException {
        return ((new String(data, strings[47])).trim());
    }

    /**
     * Method to extract an integer value out of a byte array.
     *
     * @param value Contains the byte array from which the integer value must be extracted.
     */
    private int readInt(byte[] value) throws IOException {
        return (((int) (value[0]&0xff) << 24) + ((int) (value[1]&0xff) << 16)
                 + ((int) (value[2]&0xff) << 8) + (int) (value[3]&0xff));
    }

     /**
     * Convert the String to a char array; a string shorter than two characters
     * has its first character XORed.
     * @param xorChars String containing XOR characters.
     * @return the char array.
     */
    private static char[] toXorChars(String xorChars) {
        final char chars[] = xorChars.toCharArray();

        if(chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x71);

        return chars;
    }

    /**
     * XOR the char array with a repeating key and turn it into an interned String.
     * @param buffer characters stored as XOR
     * @return the decoded String
     */
    private static String fromXorChars(char[] buffer) {
        final int length = buffer.length;

        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                    buffer[i] ^= 0x65;
                    break;
                case 1:
                    buffer[i] ^= 0x07;
                    break;
                case 2:
                    buffer[i] ^= 0x56;
                    break;
                case 3:
                    buffer[i] ^= 0x06;
                    break;
                default:
                    buffer[i] ^= 0x71;
                    break;
            }
        }

        return (new String(buffer).intern());
    }
}
