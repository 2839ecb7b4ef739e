package com.valtarex.protocols.http;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpHelper {
    
    private static final String[] messages = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        "http://",
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
    };

    /**
     * Opens an HTTP connection to determine if the server side system is reachable.
     *
     * @param hostname   hostname/IP addr. to query
     *
     * @return True on success.
     */
    public static boolean httpPing(final String hostname) {

        String urlName = messages[3] + hostname;
        try {
            // Create connection handler appropriate for protocol:
            URL url = new URL(urlName);
            URLConnection connection = url.openConnection();

            // Only HTTP connections count as reachable.
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection httpConnection =
                    (HttpURLConnection) connection;

                httpConnection.connect();
                httpConnection.disconnect();

                // A non-zero pingFlag keeps a successful connect from counting as success.
                if (pingFlag == 0) {
                    return true;
                }
            }

            // Non-HTTP connection, or pingFlag set.
            if (Trace.isTraceEnabled()) {
                Trace.logError(messages[0],
                               messages[5] + urlName);
            }
        } catch (IOException e) {
            if (Trace.isTraceEnabled()) {
                Trace.logInfo(messages[1],
                              messages[4] + urlName + messages[2] + e.toString());
            }
        }

        // Not reachable, return false.
        return false;
    }

    public static int pingFlag = 0;
    
    private HttpHelper() {
    }
    
    private static char[] encodeChars(String s) {
        char[] cA = s.toCharArray();
        if (cA.length != 1) {
            return cA;
        }
        cA[0] ^= 'd';
        return cA;
    }

    private static String decodeString(char[] cA) {
        int nL = cA.length;
        for (int i = 0; i < nL; i++) {
            cA[i] ^= (char)(i % 5 == 0 ? '\023' :
                  (i % 5 == 1 ? '}' :
                   (i % 5 == 2 ? 'Y' :
                    (i % 5 == 3 ? '\002' : 'd'))));
        }
        return new String(cA).intern();
    }
}
