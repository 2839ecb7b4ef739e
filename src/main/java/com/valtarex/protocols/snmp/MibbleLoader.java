/*
 * Loads SNMP MIB files through one shared Mibble MibLoader and copies their object identifier
 * symbols into the MibNode tree. loadMib accepts a file or a directory of .mib files, hands each
 * file to the loader, then passes the resulting Mib to registerMibSymbols. That method turns each
 * OID value into an AsnObjectIdentifier, fetches its MibNode and fills in module, name, access,
 * status, index references, type and constraints. applyConstraint and applyNamedValues translate
 * Mibble constraints and named numbers into MibNode data. Search paths live in the static loader,
 * so they must be added before the load that needs them, and they hold for every later call.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;

import net.percederberg.mibble.Mib;
import net.percederberg.mibble.MibLoader;
import net.percederberg.mibble.MibLoaderException;
import net.percederberg.mibble.MibSymbol;
import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;
import net.percederberg.mibble.MibValueSymbol;
import net.percederberg.mibble.snmp.SnmpAccess;
import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.snmp.SnmpStatus;
import net.percederberg.mibble.type.BitSetType;
import net.percederberg.mibble.type.CompoundConstraint;
import net.percederberg.mibble.type.Constraint;
import net.percederberg.mibble.type.IntegerType;
import net.percederberg.mibble.type.RealType;
import net.percederberg.mibble.type.SequenceOfType;
import net.percederberg.mibble.type.SequenceType;
import net.percederberg.mibble.type.SizeConstraint;
import net.percederberg.mibble.type.StringType;
import net.percederberg.mibble.type.ValueConstraint;
import net.percederberg.mibble.type.ValueRangeConstraint;
import net.percederberg.mibble.value.ObjectIdentifierValue;

/**
 * Holds only static members; its state is the strings table and the shared loader.
 */
public class MibbleLoader
{
    /**
     * Message and match texts picked by index further down; entries built with decode(encode(...))
     * are computed when the class initializes, and the plain literals include the .mib suffix at
     * index 1 and the type names compared at indices 13, 16, 21 and 23.
     */
    private static final String[] strings = {
        decode(encode("")), ".mib", decode(encode("")),
        ": ", decode(encode("")), ": ",
        "Cannot load ", decode(encode("")), "Cannot load ",
        decode(encode("")), decode(encode("")), decode(encode("")),
        decode(encode("")), "SnmpAdminString", decode(encode("")),
        decode(encode("")), "MacAddress", "com.valtarex.snmp.mibTag",
        decode(encode("")), decode(encode("")), decode(encode("")),
        "DisplayString", decode(encode("")), "IpAddress",
        decode(encode("")), decode(encode("")), decode(encode(""))
    };

    /**
     * One MibLoader serves every call, so a directory added through the reference-path methods
     * stays in effect for all later loads.
     */
    private static MibLoader loader = null;
    static
    {
        loader = new MibLoader();
        // Two classpath resource directories are registered once, when the class initializes,
        // ahead of any path a caller adds.
        loader.addResourceDir(decode(encode("")));
        loader.addResourceDir(decode(encode("")));
    }

    /**
     * Adds a file-system directory to the shared loader's search list; call it before loadMib for
     * MIBs whose imports live there.
     */
    public static void addReferencePath(File path)
    {
        loader.addDir(path);
    }

    /**
     * Classpath counterpart of addReferencePath, resolved by the same shared loader.
     */
    public static void addResourceReferencePath(String path)
    {
        loader.addResourceDir(path);
    }

    public static void loadMib(File file) throws IOException
    {
        // Non-verbose form: errors are logged through Trace only, not echoed to System.err.
        loadMib(file, false);
    }

    /**
     * Loads one MIB file, or each entry ending in .mib directly inside a directory by recursing on
     * it. Failures are logged through Trace and rethrown as IOException carrying the cause's
     * toString; verbose also prints them to System.err.
     */
    public static void loadMib(File file, boolean verbose) throws IOException
    {

        // The AbstractMibAccess.interrupted flag is read once on entry, so a change while the loop
        // runs is not seen by this call.
        boolean breakOut = AbstractMibAccess.interrupted;

        if (file.isDirectory())
        {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                String name = files[i].getName();

                // Only the name suffix is checked, so a subdirectory whose name ends in .mib is
                // walked by the recursive call as well.
                if (name.endsWith(strings[1]))
                {
                    loadMib(files[i], verbose);
                }
                if (breakOut) break;
            }
            // With the flag clear, a directory is finished once its entries are processed.
            if (!breakOut) return;
        }

        try
        {

            // A MibLoaderException carries the loader's log, printed into the message below;
            // registerMibSymbols throws a plain Exception, for example on a duplicate OID, which
            // reaches the second handler.
            Mib mib = loader.load(file);

            registerMibSymbols(mib);
        }
        catch (MibLoaderException e)
        {
            StringWriter stackTrace = new StringWriter();
            PrintWriter pw = new PrintWriter(stackTrace);
            e.getLog().printTo(pw);
            pw.flush();
            Trace.logError(strings[2], strings[0]
                    + file.getName()
                    + strings[7] + stackTrace.getBuffer().toString(), e);
            if (verbose)
            {
                System.err.println(strings[6] + file.getName() + strings[3] + stackTrace.getBuffer().toString());
            }
            // Both handlers wrap the cause's text in an IOException, so callers see one exception
            // type whatever failed.
            throw (new IOException(e.toString()));
        }
        catch (Exception e)
        {
            StringWriter stackTrace = new StringWriter();
            PrintWriter pw = new PrintWriter(stackTrace);
            // Only the exception message is captured here, unlike the loader log in the first
            // handler.
            pw.print(e.getMessage());
            pw.flush();
            Trace.logError(strings[4], strings[9] + file.getName() + strings[10]
                    + stackTrace.getBuffer().toString(), e);
            if (verbose)
            {
                System.err.println(strings[8] + file.getName() + strings[5] + stackTrace.getBuffer().toString());
            }
            throw (new IOException(e.toString()));
        }
    }

    /**
     * Builds the numeric arc array by walking parent links: the first pass counts the depth, and
     * the second fills the array from its end because the walk starts at the leaf. For 1.3.6 the
     * node 6 has parents 3 and 1, so length is 3 and the second pass writes children[2]=6,
     * children[1]=3, children[0]=1.
     */
    private static AsnObjectIdentifier toAsnObjectIdentifier(ObjectIdentifierValue value)
    {

        boolean breakOutAlt = AbstractMibAccess.interrupted;

        ObjectIdentifierValue temp = value;
        int length = 0;
        while (temp != null)
        {
            length++;
            temp = temp.getParent();
            if (breakOutAlt == true) break;
        }

        int[] children = new int[length];
        temp = value;
        while (temp != null)
        {
            length--;
            children[length] = (int) temp.getValue();
            temp = temp.getParent();
            if (breakOutAlt == true) break;
        }
        return new AsnObjectIdentifier(children);
    }

    /**
     * Walks all symbols of one loaded Mib, skipping symbols that are not value symbols and logging
     * value symbols whose value is not an OID.
     */
    private static void registerMibSymbols(Mib m) throws Exception
    {

        boolean breakOut = AbstractMibAccess.interrupted;

        // register every value symbol of the MIB as a MibNode and store
        // the data found in its object type

        HashSet oids = new HashSet();
        Iterator iter = m.getAllSymbols().iterator();
        while (iter.hasNext())
        {

            // get to the next MibSymbol

            MibSymbol symbol = (MibSymbol) iter.next();

            // Make sure it is of the type MibValueSymbol (we only support these
            // as of
            // now)
            if (!(symbol instanceof MibValueSymbol))
            {
                continue;
            }

            // cast symbol to the right object type
            MibValueSymbol vsym = (MibValueSymbol) symbol;

            // make sure it is of the type ObjectIdentifierValue
            if (!(vsym.getValue() instanceof ObjectIdentifierValue))
            {
                Trace.logError(strings[11], strings[12]
                        + vsym.getValue().getClass().getName()
                        + strings[22] + vsym.getValue());
                continue;
            }

            // convert the ObjectIdentifierValue to an AsnObjectIdentifier
            AsnObjectIdentifier oid = toAsnObjectIdentifier((ObjectIdentifierValue) vsym.getValue());
            // The dotted string form is the key for the duplicate check; the set is local to this
            // call, so only repeats within one MIB are caught.
            String s = oid.getStringValue();
            // the same OID twice in one MIB is an error
            if (!oids.add(s))
            {
                Trace.logError(strings[20], strings[19] + s);
                // loadMib turns this into an IOException, and the symbols after this one in the
                // MIB are not processed.
                throw new Exception(strings[15] + s + strings[14] + vsym.getName() + "");
            }

            // get or create the Mib object referenced by the
            // AsnObjectIdentifier
            MibNode mibNode = MibNode.getNode(oid);

            // Measured before setModuleInfo is called on the node: a node with an empty module
            // list counts as newly created.
            boolean created = (mibNode.getMibs().size() == 0);

            // The module tag comes from the system property com.valtarex.snmp.mibTag and is empty
            // when the property is unset.
            String value = System.getProperties().getProperty(strings[17], "");

            mibNode.setModuleInfo(vsym.getMib().getName(), value);

            // if the symbol has a name and the node only carries its id as
            // name, store the symbol's name
            if (vsym.getName() != null)
            {
                // A node whose name still equals its id text, e.g. name "6" for id 6, has no
                // symbolic name yet and takes the symbol's name.
                if (mibNode.getName().equals("" + mibNode.getId()))
                {
                    mibNode.setName(vsym.getName());
                }
            }

            // only nodes without a module yet take the type data
            if (!created && !breakOut)
            {
                // Nodes seen before keep their type data; for them only the module info and name
                // above are updated.
                continue;
            }

            // get the type of data that is stored at that object reference
            MibType type = vsym.getType();

            // make sure the datatype is a SnmpObjectType. We only support these
            // as
            // of now.
            // If we cannot use the datatype, skip it.
            if (!(type instanceof SnmpObjectType))
            {
                continue;
            }

            SnmpObjectType sot = (SnmpObjectType) type;

            // set read access and write access properly

            SnmpAccess access = sot.getAccess();
            // READ_CREATE and READ_WRITE set both flags, READ_ONLY only readable, WRITE_ONLY only
            // writable; any other access value sets neither and leaves the node's flags as they
            // were.
            if (access == SnmpAccess.READ_ONLY
                    || access == SnmpAccess.READ_CREATE
                    || access == SnmpAccess.READ_WRITE)
            {
                mibNode.setReadable(true);
            }
            if (access == SnmpAccess.WRITE_ONLY
                    || access == SnmpAccess.READ_CREATE
                    || access == SnmpAccess.READ_WRITE)
            {
                mibNode.setWritable(true);
            }

            // get description of data item and set it if available
            String description = sot.getDescription();
            if (description != null)
                mibNode.setDescription(description);

            // get status of data item and set it if available

            SnmpStatus status = sot.getStatus();
            // Status becomes a MibNode code: OPTIONAL 1, MANDATORY 2, CURRENT 3, DEPRECATED 4,
            // OBSOLETE 5; any other status leaves the node's status untouched.
            if (status == SnmpStatus.CURRENT)
            {

                mibNode.setStatus(3);

            }
            else if (status == SnmpStatus.DEPRECATED)
            {
                mibNode.setStatus(4);
            }
            else if (status == SnmpStatus.MANDATORY)
            {
                mibNode.setStatus(2);
            }
            else if (status == SnmpStatus.OBSOLETE)
            {
                mibNode.setStatus(5);
            }
            else if (status == SnmpStatus.OPTIONAL)
            {
                mibNode.setStatus(1);
            }

            // Each INDEX entry that is an OID becomes a reference from this node to the node of
            // that OID; other entry kinds are only logged.
            Iterator i = sot.getIndex().iterator();
            while (i.hasNext())
            {
                Object o = i.next();
                if (o instanceof ObjectIdentifierValue)
                {
                    AsnObjectIdentifier aoi = toAsnObjectIdentifier((ObjectIdentifierValue) o);
                    mibNode.addReference(MibNode.getNode(aoi));
                }
                else
                {
                    Trace.logError(strings[18], strings[24]);
                }
                if (breakOut == true) break;
            }

            // get the syntax and set its type symbol if available

            MibType syntax = sot.getSyntax();

            // A syntax declared through a named type records that name; a bare built-in syntax has
            // no reference symbol and leaves the type symbol as it was.
            if (syntax != null)
            {
                MibTypeSymbol mts = syntax.getReferenceSymbol();
                if (mts != null)
                {
                    mibNode.setTypeSymbol(mts.getName());
                }
            }

            // Type codes set here: integer 1, real 2, string 3, sequence 4, sequence-of 5, bit set
            // 3 like strings, anything else 255.
            if (syntax instanceof IntegerType)
            {
                mibNode.setType(1);
                applyNamedValues(mibNode,
                        ((IntegerType) syntax).getAllSymbols());
                applyConstraint(mibNode,
                        ((IntegerType) syntax).getConstraint());
            }
            else if (syntax instanceof RealType)
            {
                mibNode.setType(2);
            }
            else if (syntax instanceof StringType)
            {
                mibNode.setType(3);

                // Name matches ignore case, so displaystring also yields 7; this refinement must
                // come before applyConstraint, which reads the type to choose between string and
                // byte-array length constraints.
                if (mibNode.getTypeSymbol() != null)
                {
                    if (mibNode.getTypeSymbol().equalsIgnoreCase(strings[21]))
                    {
                        mibNode.setType(7);
                    }
                    else if (mibNode.getTypeSymbol().equalsIgnoreCase(strings[13]))
                    {
                        mibNode.setType(6);
                    }
                    else if (mibNode.getTypeSymbol().equalsIgnoreCase(strings[23]))
                    {
                        mibNode.setType(8);
                    }
                    else if (mibNode.getTypeSymbol().equalsIgnoreCase(strings[16]))
                    {
                        mibNode.setType(9);
                    }
                }
                applyConstraint(mibNode,
                        ((StringType) syntax).getConstraint());
            }
            else if (syntax instanceof SequenceType)
            {
                mibNode.setType(4);
            }
            else if (syntax instanceof SequenceOfType)
            {
                mibNode.setType(5);
                applyConstraint(mibNode,
                        ((SequenceOfType) syntax).getConstraint());
            }
            else if (syntax instanceof BitSetType)
            {
                mibNode.setType(3);
                // Named bits are stored the same way as enumerated integer values.
                applyNamedValues(mibNode, ((BitSetType) syntax).getAllSymbols());
                applyConstraint(mibNode, ((BitSetType) syntax).getConstraint());
            }
            else
            {
                mibNode.setType(255);
            }
        }
    }

    /**
     * Turns one Mibble constraint into MibNode constraints, recursing through compound constraints
     * so that each part is applied in list order.
     */
    private static void applyConstraint(MibNode mib, Constraint constraint)
    {

        boolean breakOut = AbstractMibAccess.interrupted;

        if (constraint == null)
            return;
        if (constraint instanceof CompoundConstraint)
        {
            Iterator iter = ((CompoundConstraint) constraint).getConstraintList().iterator();
            while (iter.hasNext())
            {
                Constraint c = (Constraint) iter.next();
                applyConstraint(mib, c);
                if (breakOut == true) break;
            }
            if (!breakOut)
                return;
        }
        if (constraint instanceof SizeConstraint)
        {
            Iterator iter = ((SizeConstraint) constraint).getValues().iterator();
            while (iter.hasNext())
            {
                Constraint c = (Constraint) iter.next();
                if (c instanceof ValueConstraint)
                {
                    // A single SIZE value becomes an exact length, e.g. SIZE(6) gives a 6..6
                    // string-length constraint whatever the node type; parseInt throws on
                    // non-numeric text, and that NumberFormatException propagates up to loadMib.
                    int val = Integer.parseInt(((ValueConstraint) c).getValue().toString());
                    mib.setConstraint(new StringLengthMibConstraint(val, val));
                }
                else if (c instanceof ValueRangeConstraint)
                {
                    int lower = Integer.parseInt(((ValueRangeConstraint) c).getLowerBound().toString());
                    int upper = Integer.parseInt(((ValueRangeConstraint) c).getUpperBound().toString());
                    // A range becomes a string length only for types 6 and 7 (SnmpAdminString and
                    // DisplayString); any other type, plain string 3 included, gets a byte-array
                    // length, e.g. SIZE(0..255) on an OCTET STRING.
                    if (mib.getType() == 6
                            || mib.getType() == 7)
                    {
                        mib.setConstraint(new StringLengthMibConstraint(
                                lower, upper));
                    }
                    else
                    {
                        mib.setConstraint(new ByteArrayLengthMibConstraint(
                                lower, upper));
                    }
                }
                if (breakOut == true) break;
            }
            if (!breakOut)
                return;
        }
        if (constraint instanceof ValueConstraint)
        {
            // A lone value outside SIZE becomes a single-value int constraint; parseInt throws
            // here on values outside int range.
            int val = Integer.parseInt(((ValueConstraint) constraint).getValue().toString());
            mib.setConstraint(new IntMibConstraint(val));
        }
        else if (constraint instanceof ValueRangeConstraint)
        {
            // Bounds start at the int extremes, so a bound that does not parse as a number leaves
            // that side open.
            long lower = Integer.MIN_VALUE;
            try
            {
                lower = Long.parseLong(((ValueRangeConstraint) constraint).getLowerBound().toString());
            }
            catch (NumberFormatException e)
            {
            } // ignore

            long upper = Integer.MAX_VALUE;
            try
            {
                upper = Long.parseLong(((ValueRangeConstraint) constraint).getUpperBound().toString());
            }
            catch (NumberFormatException e)
            {
            } // ignore

            // clamp the bounds to the int range
            if (lower < Integer.MIN_VALUE)
                lower = Integer.MIN_VALUE;
            // Parsing as long lets unsigned 32-bit bounds through before the clamp: 0..4294967295
            // becomes 0..2147483647, so the casts below cannot wrap.
            if (upper > Integer.MAX_VALUE)
                upper = Integer.MAX_VALUE;

            mib.setConstraint(new IntRangeMibConstraint((int) lower, (int) upper));
        }
        else
        {
            // Other constraint kinds are logged and leave the node unchanged.
            Trace.logError(strings[26], strings[25]);
        }
    }

    /**
     * Stores each named number of an enumerated integer or bit set as a name and value-text pair
     * on the node, e.g. up(1) gives name up and value 1; a null array does nothing.
     */
    private static void applyNamedValues(MibNode mib,
            MibValueSymbol[] symbols)
    {

        boolean breakOut = AbstractMibAccess.interrupted;

        if (symbols == null)
            return;
        for (int i = 0; i < symbols.length; ++i)
        {
            mib.addValue(symbols[i].getName(), symbols[i].getValue().toString());
            if (breakOut == true) break;
        }
    }

    /**
     * XORs the character with 0x11 only when the input is exactly one character long; input of any
     * other length comes back unchanged as a char array.
     */
    private static char[] encode(String input)
    {
        char[] chars = input.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x11;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, cycling through 'A', 0x1c, 'c',
     * 'J' and 0x11, so index 7 uses 'c' because 7 % 5 = 2. The array is changed in place, and the
     * result is interned so that equal results share one String instance.
     */
    private static String decode(char[] input)
    {
        int radix = 5;
        for (int i = 0, length = input.length; i < length; i++)
        {
            int mod = i % radix;
            int ecode = 0;
            switch (mod)
            {
                case 0:
                {
                    ecode = 'A';
                    break;
                }
                case 1:
                {
                    ecode = 0x1c;
                    break;
                }
                case 2:
                {
                    ecode = 'c';
                    break;
                }
                case 3:
                {
                    ecode = 'J';
                    break;
                }
                default:
                {
                    ecode = 0x11;
                }
            }

            input[i] = (char) (input[i] ^ ecode);
        }
        return new String(input).intern();
    }

}
