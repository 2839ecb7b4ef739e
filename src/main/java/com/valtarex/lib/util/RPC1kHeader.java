/*
 * Reads a firmware header from a text stream: the constructor sets defaults, finds the line
 * starting with the ChangeLog marker and passes the line two after it to parseHeader. parseHeader
 * joins the following lines, takes the version from fixed offsets, then reads the product name and
 * the signature as zero-padded fields in turn, linked through parsePosition. The signature decides
 * signatureOK and signatureMsg, while country, language, date and the numeric codes keep their
 * defaults.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RPC1kHeader {

	public static final String RPC1K_FAMILY_CODE = "1000";

	private String version;
	private String country;
	private String language;
	private Date createDateTime;
	private int productFamilyCode;
	private int productOEMCode;
	private int flashFileType;

	private int parsePosition = 0;
	private String productName;
	private String signature;
	private boolean signatureOK;
	private String signatureMsg;

	/**
	 * Indexed by the numbers in the comments and built once at class load, so the decode helpers
	 * run during static initialization.
	 */
	private static final String[] strings = {
		/* 0 */decodeXorString(toXorChars("")),
		/* 1 */decodeXorString(toXorChars("")),
		/* 2 */decodeXorString(toXorChars("")),
		/* 3 */"VALTAREX-RPC1K",
		/* 4 */"The header signature is not valid",
		/* 5 */RPC1K_FAMILY_CODE,
		/* 6 */decodeXorString(toXorChars("")),
		/* 7 */decodeXorString(toXorChars("")),
		/* 8 */decodeXorString(toXorChars("")),
		/* 9 */decodeXorString(toXorChars("")),
		/* 10 */"0.0.0",
		/* 11 */"US",
		/* 12 */"eng",
		/* 13 */"ChangeLog",
		/* 14 */decodeXorString(toXorChars("")),
		/* 15 */decodeXorString(toXorChars("")),
	};

	public RPC1kHeader(InputStream fwIn) {
		version = strings[10];
		country = strings[11];
		language = strings[12];
		createDateTime = new Date();
		productFamilyCode = Integer.parseInt(strings[5]);
		productOEMCode = 0;
		flashFileType = 3;

		parsePosition = 0;
		productName = "";
		signature = "";
		signatureOK = false;
		signatureMsg = "";

		BufferedReader dumpIn = null;
		// tag logged when closing the reader fails; it depends on how reading ended
		String closeErrorTag = strings[8];
		try {
			dumpIn = new BufferedReader(new InputStreamReader(fwIn));
			String line;
			boolean seenChangeLog = false;
			boolean headerNext = false;
			// The marker test runs last in the loop, so the marker line only sets seenChangeLog
			// and the next line only sets headerNext; with no marker the defaults stay, with
			// signatureOK false and signatureMsg empty.
			while ((line = dumpIn.readLine()) != null) {
				// Read header from FW header file
				if (headerNext) {
					parseHeader(line, dumpIn);
					break;
				}
				// the header starts on the second line after the ChangeLog marker
				if (seenChangeLog) {
					headerNext = true;
				}
				if (line.startsWith(strings[13])) {
					seenChangeLog = true;
				}
			}
			closeErrorTag = strings[6];
		}
		catch (FileNotFoundException fe) {
			// Must come before the IOException handler, since FileNotFoundException is a subclass
			// of it.
			Trace.logError(strings[7], fe.getMessage());
			closeErrorTag = strings[14];
		}
		catch (IOException io) {
			Trace.logError(strings[15], io.getMessage());
			closeErrorTag = strings[9];
		}
		finally {
			if (dumpIn != null) {
				try {
					dumpIn.close();
				}
				catch (IOException ioEx) {
					Trace.logError(closeErrorTag, ioEx.getMessage());
				}
			}
		}
	}

	private void parseHeader(String line, BufferedReader dumpIn) {
		// Loop while we have more header lines to read
		String tmp;

		try {
			// Read the remainder of the header, up to 300 characters
			while (line.length() < 300 && ((tmp = dumpIn.readLine()) != null)) {
				line += tmp;
			}
		}
		catch (Exception e) {
			Logger.getLogger(RPC1kHeader.class.getName()).log(Level.SEVERE, null, e);
		}

		// Seven characters at offsets 21 to 27; this is null when the joined text is shorter than
		// 28 characters.
		version = safeSubstring(line, 21, 21 + 7);
		productName = readNullTerminated(line, 41);
		// Depends on the previous call having left parsePosition just past the product name's
		// padding.
		signature = readNullTerminated(line, parsePosition);

		signatureOK = strings[3].equals(signature);
		if (signatureOK == false) {
			signatureMsg = strings[4];
		}

	}

	private String safeSubstring(String s, int start, int end) {
		// Returns null rather than throwing for a null string, an empty or reversed range, or an
		// end beyond the length.
		if (s == null || end <= start || s.length() < end) {
			return null;
		}
		return s.substring(start, end);
	}

	// Reads text up to its trailing zero characters and moves parsePosition
	// to the first character after them.
	private String readNullTerminated(String line, int start) {
		// Example, start 41 over "ABC", two zeros, then "X": dataLength reaches 6 and nullCount 2,
		// done is set on "X", so data is "ABC" (41 to 44) and parsePosition becomes 46, the index
		// of "X". With no zero the rest of the line is returned, and a start past the end gives
		// null.
		boolean done = false;
		int dataLength = 0;
		String data = "";
		int nullCount = 0;
		boolean seenNull = false;
		try {
			for (int i = start; i < line.length() && !done; i++) {

				// The cast keeps only the low 8 bits, so any char whose low byte is zero counts as
				// padding.
				byte b = (byte) line.charAt(i);
				dataLength++;
				if (b == 0) {
					nullCount++;
					seenNull = true;
				}
				else if (seenNull) {
					done = true;
				}
			}
			data = safeSubstring(line, start, start + dataLength - nullCount - (done ? 1 : 0));
			parsePosition = start + dataLength - (done ? 1 : 0);
		}
		catch (Exception e) {
			Trace.logError(strings[1], strings[0]);
			Trace.logError(strings[2], e.getMessage());
		}
		return data;
	}

	// Accessors
	public String getVersion() {
		return version;
	}

	public String getCountry() {
		return country;
	}

	public String getLanguage() {
		return language;
	}

	public Date getCreateDateTime() {
		return createDateTime;
	}

	public int getProductFamilyCode() {
		return productFamilyCode;
	}

	public int getProductOEMCode() {
		return productOEMCode;
	}

	public int getFlashFileType() {
		return flashFileType;
	}

	public boolean isSignatureOK() {
		return this.signatureOK;
	}

	public String getSignatureMsg() {
		return this.signatureMsg;
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 39;
		}
		return chars;
	}

	/**
	 * XORs each char with a key picked by its position modulo 5, so position 7 takes 78, and
	 * interns the result.
	 */
	private static String decodeXorString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			char c = chars[i];
			char x;
			switch (i % 5) {
			case 0:
				x = 111;
				break;
			case 1:
				x = 19;
				break;
			case 2:
				x = 78;
				break;
			case 3:
				x = 15;
				break;
			case 4:
			default:
				x = 39;
				break;
			}
			chars[i] = (char) (c ^ x);
		}
		return new String(chars).intern();
	}
}
