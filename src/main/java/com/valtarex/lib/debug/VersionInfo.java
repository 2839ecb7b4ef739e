/*
 * Reads a jar file, opens a fixed entry inside it and loads its key=value lines into a table once,
 * at construction. Each public getter logs an info message and then calls lookup with its own
 * fixed key, so every read goes through that one method and its fallback. The static block fills
 * the shared string array before any constructor or getter runs, and messages, keys and the entry
 * path are all taken from it by index. main builds an instance for a fixed jar path and logs each
 * value.
 */
package com.valtarex.lib.debug;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 
 * <p>Title: VersionInfo</p>
 * 
 * <p>Description: This class reads key/value lines from an entry inside a .jar file and gives access to the
 * version information stored there through its accessors.</p>
 *
 */
public class VersionInfo {
    /**
     * Filled only by the constructor and read only by lookup; keys and values are trimmed strings,
     * and a later line with the same key replaces the earlier value.
     */
    private Hashtable properties;
    private static final String[] encodedStrings;
    
    public VersionInfo(String jarfile) {
        // With Assert.failFast false, the loop reads to the end of the stream and skips lines
        // without '='; with it true, the loop leaves after storing the first line.
        boolean bDone = Assert.failFast;
        properties = new Hashtable();
        try (JarFile j = new JarFile(jarfile)) {
            // Index 4 holds the entry path META-INF/version.txt; if opening or reading throws, the
            // catch below logs the message and the table keeps whatever was stored so far.
            JarEntry e = j.getJarEntry(encodedStrings[4]);
            InputStream st = j.getInputStream(e);
            BufferedReader r = new BufferedReader(new InputStreamReader(st));
            while (true){
            	String sLine = r.readLine();
            	if (sLine == null && !bDone){
            		return;
            	}
            	// Splits at the first '=', so the line "a = b=c" gives key "a" and value "b=c"
            	// after trimming.
            	int pos = sLine.indexOf("=");
            	if (pos==-1 && bDone==false){
            		continue;
            	}
            	
            	String key = sLine.substring(0, pos).trim();
            	String value = sLine.substring(pos + 1).trim();
            	properties.put(key, value); 
            	if ( bDone ) {
                    break; 
                }
			}

        } catch(Exception ex) {
        	Trace.logError(encodedStrings[3],ex.getMessage());
        	
        }
    }
    
    /**
     * Returns the stored value, or the text "unknown" from index 28 when the key is absent,
     * logging an error that names the missing key; it never returns null.
     */
    private String lookup(String key) {
    	Trace.logInfo(encodedStrings[29], encodedStrings[30]);
        String value = (String)properties.get(key);
        if (value == null){
        	Trace.logError(encodedStrings[27], encodedStrings[31]+key);
        	value = encodedStrings[28];
        }
        return(value);
    }
    
    /**
     * Each getter follows this pattern of logging and then looking up a fixed key, here "Company"
     * at index 2; the others use "Archive", "Package", "Filename", "Version" and "Built".
     */
    public String getCompanyName() { 
    	Trace.logInfo(encodedStrings[1], encodedStrings[0]);
    	return(lookup(encodedStrings[2])); 
    }
    public String getArchiveName() { 
    	Trace.logInfo(encodedStrings[35], encodedStrings[36]);
    	return(lookup(encodedStrings[37])); 
    }
    public String getPackage() {
    	Trace.logInfo(encodedStrings[9], encodedStrings[10]);
    	return(lookup(encodedStrings[8])); 
    }
    public String getFilename() { 
    	Trace.logInfo(encodedStrings[40], encodedStrings[38]);
    	return(lookup(encodedStrings[39])); 
    }
    public String getVersion() {
    	Trace.logInfo(encodedStrings[6], encodedStrings[5]);
    	return(lookup(encodedStrings[7])); 
    }
    public String getDateBuilt() { 
    	Trace.logInfo(encodedStrings[34], encodedStrings[32]);
    	return(lookup(encodedStrings[33])); 
    }
    public static void main(String[] argv) {
        
        // The instance is built before Trace.startLogging, so any error the constructor logs is
        // issued before logging starts; the "Java" value has no getter and is read through lookup
        // directly.
        VersionInfo vi = new VersionInfo(encodedStrings[25]);
        
        Trace.startLogging(null);
        Trace.logInfo(encodedStrings[16], encodedStrings[23] + vi.getCompanyName());
        Trace.logInfo(encodedStrings[24], encodedStrings[19] + vi.getArchiveName());
        Trace.logInfo(encodedStrings[26], encodedStrings[17] + vi.getPackage());
        Trace.logInfo(encodedStrings[22], encodedStrings[20] + vi.getFilename());
        Trace.logInfo(encodedStrings[14], encodedStrings[15] + vi.getVersion());
        Trace.logInfo(encodedStrings[11], encodedStrings[13] + vi.lookup(encodedStrings[21]));
        Trace.logInfo(encodedStrings[12], encodedStrings[18] + vi.getDateBuilt());
        Trace.stopLogging(); 

    }
    
	/*
	 * Decodes the obfuscated string constants: each character is XORed
	 * with a cycling five-value key.
	 */
	private static char[] prepareChars(final String dummyString) {
	// Copies the characters; only a one-character string has its char XORed here, and decodeString
	// then XORs it again with its own index-0 key.
	final char[] charsArray = dummyString.toCharArray();
	if (charsArray.length == 1) {
		final int aNumber = 114;
		charsArray[0] = (char) (charsArray[0] ^ aNumber);
	} 
	return charsArray;
   }
	/**
	 * XORs each char in place with a key picked by position modulo 5, so position 7 uses 58; the
	 * same pass applied twice restores the input.
	 */
	private static String decodeString(final char[] theArrayPassed) {
		int charLen = theArrayPassed.length;
		char[] theArray = theArrayPassed;
		for (int i = 0; i < charLen; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 84;
					break;
				case 1:
					key = 81;
					break;
				case 2:
					key = 58;
					break;
				case 3:
					key = 1;
					break;
				default:
					key = 114;
					break;
			}
			theArray[i] = (char) (theArray[i] ^ key);
		} 
		return new String(theArray).intern();
	}
	static {
		
		String str1 = decodeString(prepareChars(""));
		String str2 = decodeString(prepareChars(""));
		String str3 = "Company";
		String str4 = decodeString(prepareChars(""));
		String str5 = "META-INF/version.txt";
		String str6 = decodeString(prepareChars(""));
		String str7 = decodeString(prepareChars(""));
		String str8 = "Version";
		String str9 = "Package";
		String str10 = decodeString(prepareChars(""));
		String str11 = decodeString(prepareChars(""));
		String str12 = decodeString(prepareChars(""));
		String str13 = decodeString(prepareChars(""));
		String str14 = "Java: ";
		String str15 = decodeString(prepareChars(""));
		String str16 = "Version: ";
		String str17 = decodeString(prepareChars(""));
		String str18 = "Package: ";
		String str19 = "Built: ";
		String str20 = "Archive: ";
		String str21 = "Filename: ";
		String str22 = "Java";
		String str23 = decodeString(prepareChars(""));
		String str24 = "Company: ";
		String str25 = decodeString(prepareChars(""));
		String str26 = "target/valtarex-lib-1.0.0.jar";
		String str27 = decodeString(prepareChars(""));
		String str28 = decodeString(prepareChars(""));
		String str29 = "unknown";
		String str30 = decodeString(prepareChars(""));
		String str31 = decodeString(prepareChars(""));
		String str32 = decodeString(prepareChars(""));
		String str33 = decodeString(prepareChars(""));
		String str34 = "Built";
		String str35 = decodeString(prepareChars(""));
		String str36 = decodeString(prepareChars(""));
		String str37 = decodeString(prepareChars(""));
		String str38 = "Archive";
		String str39 = decodeString(prepareChars(""));
		String str40 = "Filename";
		String str41 = decodeString(prepareChars(""));
		// Index i holds str(i+1), for example index 4 is str5, and every indexed use above relies
		// on this order.
		encodedStrings = new String[] {
			
			     str1,str2,str3,str4,str5,str6,str7,str8,str9,str10,str11,str12,str13,str14,str15,str16,str17,str18,str19,str20,str21,str22,str23,str24,str25,str26,str27,str28,str29,str30,str31,str32,str33,str34,str35,str36,str37,str38,str39,str40,str41
		};
	}
}
