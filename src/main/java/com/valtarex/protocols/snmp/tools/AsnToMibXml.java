package com.valtarex.protocols.snmp.tools;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.AsnObject;
import com.valtarex.protocols.snmp.Mib;
import com.valtarex.protocols.snmp.MibXmlExporter;
import com.valtarex.protocols.snmp.MibbleLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

public class AsnToMibXml
{
    public static int stopRequested = 0;

    private static final String[] messages =
        {
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),

            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),

            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),

            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),

            decodeChars(toXorChars("")),
        };

    private AsnToMibXml()
    {
    }

    /**
     * Prints a usage msg and exits the JVM.
     * 
     * @param exitCode
     *            the error code to return back to the shell/scripts
     */
    private static void printUsageAndExit(int exitCode)
    {
        System.out.println();
        System.out.println(messages[6]);
        System.out.println(messages[2]);
        System.out.println(messages[0]
            + AsnToMibXml.class.getName() + " " + messages[4]);
        System.out.println("");
        System.out.println(messages[5]);

        System.out.println(messages[1]);
        System.out.println(messages[7]);
        System.out.println(messages[3]);

        System.exit(exitCode);
    }

    /**
     * Entry point for command-line invocation of this tool.
     * 
     * @param args
     *            the cmd line params
     * @throws Exception
     *             if anything unexpected goes wrong
     */
    public static void main(String[] args)
        throws Exception
    {
                    // turn on logging for this command-line tool
                    Trace.startLogging(null);

                    // parse command line args
                    String incomingMibFile = null;
                    String outputMibDocFileName = null;
                    boolean expectingReferencePath = false;
                    boolean expectingResourceReferencePath = false;
                    boolean exportDescriptions = false;
                    boolean expectingMibDocFileName = false;

                    for (int i = 0; i < args.length; ++i)
                    {
                        String currArg = args[i];
                        if (currArg.equals(messages[13]))
                        {
                            exportDescriptions = true;
                            System.out.println(messages[25]);
                            if (stopRequested != 0)
                            {
                                AsnObject.stopRequested++;
                            }
                        }
                        else if (currArg.equals(messages[10]))
                        {
                            expectingMibDocFileName = true;
                        }
                        else if (currArg.equals(messages[11]))
                        {
                            expectingReferencePath = true;
                        }
                        else if (currArg.equals(messages[32]))
                        {
                            expectingResourceReferencePath = true;
                        }
                        else if (currArg.equals(messages[20]))
                        {
                            printUsageAndExit(0);
                        }
                        else if (currArg.equals(messages[27]))
                        {
                            printUsageAndExit(0);
                        }
                        else if (currArg.startsWith(""))
                        {
                            // any other option is unknown
                            System.out.println(messages[30]);
                            printUsageAndExit(1);
                        }
                        else if (expectingReferencePath)
                        {
                            // if we're expecting it, then this arg is a list
                            // of reference paths
                            expectingReferencePath = false;

                            // split the reference path string using the cross-
                            // platform path separator character
                            // to get a list of reference paths
                            String[] referencePaths =
                                currArg.split(File.pathSeparator);
                            for (int j = 0; j < referencePaths.length; ++j)
                            {
                                if (referencePaths[j].length() > 0)
                                {
                                    MibbleLoader.addReferencePath(new File(
                                        referencePaths[j]));
                                    System.out.println(messages[22]
                                        + referencePaths[j]);
                                }

                                if (stopRequested != 0)
                                {
                                    break;
                                }
                            }
                        }
                        else if (expectingResourceReferencePath)
                        {
                            // if we're expecting it, then this arg is a list
                            // of resource reference paths
                            expectingResourceReferencePath = false;

                            // split the reference path string using the cross-
                            // platform path separator character
                            // to get a list of reference paths
                            String[] referencePaths =
                                currArg.split(File.pathSeparator);
                            for (int j = 0; j < referencePaths.length; ++j)
                            {
                                if (referencePaths[j].length() > 0)
                                {
                                    MibbleLoader.addResourceReferencePath(referencePaths[j]);
                                    System.out.println(messages[19]
                                        + referencePaths[j]);
                                }

                                if (stopRequested != 0)
                                {
                                    break;
                                }
                            }
                        }
                        else if (expectingMibDocFileName)
                        {
                            // if we're expecting this, then this arg is the
                            // name of the MIB doc file we generate
                            expectingMibDocFileName = false;

                            if (outputMibDocFileName != null)
                            {
                                // can't be seeing multiple output MIB-doc file
                                // name options
                                System.out.println(messages[28]);
                                printUsageAndExit(1);
                            }
                            outputMibDocFileName = currArg;
                        }
                        else
                        {
                            // anything else is the MIB file to load
                            if (incomingMibFile != null)
                            {
                                System.out.println(messages[15]);
                                printUsageAndExit(1);
                            }
                            incomingMibFile = currArg;
                        }
                        if (stopRequested != 0)
                        {
                            break;
                        }
                    }

                    if (incomingMibFile == null)
                    {
                        System.out.println(messages[23]);
                        printUsageAndExit(1);
                    }

                    long stime = System.currentTimeMillis();

                    // Load the MIB!
                    System.out.println(messages[31]
                        + incomingMibFile);
                    MibbleLoader.loadMib(new File(incomingMibFile), true);
                    long endTime = System.currentTimeMillis();
                    System.out.println(messages[8]
                        + (endTime - stime) + messages[29]);

                    // dump to log info on what got loaded
                    Mib.dumpLoadedMibs(true);

                    // now generate XML from the MIB
                    Map mibs = Mib.getAllMibs();
                    Trace.logInfo(messages[16], messages[26] + mibs);

                    MibXmlExporter mibXmlExporter = new MibXmlExporter();
                    mibXmlExporter.setExportDescriptions(exportDescriptions);

                    stime = System.currentTimeMillis();

                    String mibNameToExport;
                    for (Iterator mibNameIterator = mibs.keySet().iterator(); mibNameIterator
                        .hasNext();)
                    {
                        mibNameToExport = (String)mibNameIterator.next();
                        // now perform the XML export of this MIB
                        System.out.println(messages[24]
                            + mibNameToExport+ messages[21]);
                        FileOutputStream fos =
                            new FileOutputStream(mibNameToExport + messages[12]);
                        mibXmlExporter.export(mibNameToExport, fos);
                        fos.close();

                        if (outputMibDocFileName != null)
                        {
                            System.out.println(messages[14]
                                + outputMibDocFileName);
                            writeMibDocFile(outputMibDocFileName, mibNameToExport
                                + messages[17]);
                        }

                        if (stopRequested != 0)
                        {
                            break;
                        }
                    }

                    endTime = System.currentTimeMillis();
                    System.out.println(messages[9]
                        + (endTime - stime) + messages[18]);
    }

    /**
     * Writes a small doc file that references the MIB xml file.
     * 
     * @param mibName
     *            the dotted name of the doc file; the dots become directories
     * @param xmlFileName
     *            the name of the MIB xml file to reference
     * @throws IOException
     *             if anything goes wrong writing the file
     */
    private static void writeMibDocFile(String mibName, String xmlFileName)
        throws IOException
    {
        String mibDocFileName =
            mibName.replace('.', File.separatorChar) + messages[41];

        String packageName = null;
        int index = mibName.lastIndexOf('.');
        if (index != -1)
        {
            packageName = mibName.substring(0, index);
            mibName = mibName.substring(index + 1);
        }

        File file = new File("" + File.separator + mibDocFileName);
        file.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(file);
        PrintWriter pw = new PrintWriter(fos);

            pw.println(messages[33]);
            pw.println(messages[54]
                + file.getName());
            pw.println(messages[69]);
            pw.println(messages[58]);
            pw.println(messages[78]);
            pw.println(messages[45]);
            pw.println(messages[84]);

            if (packageName != null)
            {
                pw.println(messages[62]
                    + packageName + "");
            }

            pw.println("");
            pw.println(messages[48]);

            pw.println("");
            pw.println(messages[63]);
            pw.println(messages[35]);
            pw.println("");
            pw.println(messages[61]);
            pw.println(messages[65]);

            pw.println(messages[47] + xmlFileName
                + messages[42]);

            pw.println(messages[74]);
            pw.println(messages[67]);
            pw.println(messages[83]);
            pw.println(messages[55]);
            pw.println(messages[73]);
            pw.println("");

            pw.println(messages[64]
                + mibName);
            pw.println("");
            pw.println("");
            pw.println(messages[53]);
            pw.println(messages[75]);
            pw.println(messages[39]);
            pw.println(messages[72]);
            pw.println(messages[59]);
            pw.println(messages[85]);
            pw.println(messages[38]);

            pw.println(messages[34] + mibName
                + messages[40] + xmlFileName
                + messages[49]);

            pw.println(messages[76] + mibName
                + messages[79] + xmlFileName
                + messages[52]);

            pw.println(messages[82]);

            pw
                .println(messages[50] + mibName
                    + messages[68] + xmlFileName
                    + messages[81]);

            pw.println(messages[57]);
            pw.println(messages[36]);
            pw.println(messages[43]);

            pw.println(messages[77] + mibName
                + messages[37] + xmlFileName
                + messages[66]);

            pw.println(messages[46]);
            pw.println(messages[44]);
            pw.println(messages[60]);

            pw.println(messages[71] + mibName
                + messages[51] + xmlFileName
                + messages[70]);

            pw.println(messages[80]);
            pw.println(messages[56]);

            pw.println("");
            pw.flush();
        fos.close();
    }
    
       
	    private static char[] toXorChars(String s)
	    {
	        char[] chars = s.toCharArray();
	        
	        if (chars.length == 1) {
	            chars[0] ^= 0x64;
	        }
	        
	        return chars;  
	    }
	    
	    private static String decodeChars(char[] chars)
	    {
	        for (int i = 0, len = chars.length; i < len; i++) 
	        {
	            switch (i % 5) {
	                case 0: chars[i] ^= 0x5C; break;
	                case 1: chars[i] ^= 0x59; break;
	                case 2: chars[i] ^= 0x71; break;
	                case 3: chars[i] ^= 0x2C; break;
	                default: chars[i] ^= 0x64;
	            }	            
	        }

	        return new String(chars).intern();
	    }
}
