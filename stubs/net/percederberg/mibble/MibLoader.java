/*
 * STAND-IN for the Mibble MIB parser (net.percederberg.mibble), which no registry serves:
 * only the members that MibbleLoader calls. The parsing is handed on to jsmiparser
 * (org.jsmiparser), and its model is presented through Mibble's types.
 */
package net.percederberg.mibble;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.percederberg.mibble.snmp.SnmpAccess;
import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.snmp.SnmpStatus;
import net.percederberg.mibble.type.BitSetType;
import net.percederberg.mibble.type.CompoundConstraint;
import net.percederberg.mibble.type.Constraint;
import net.percederberg.mibble.type.IntegerType;
import net.percederberg.mibble.type.SequenceOfType;
import net.percederberg.mibble.type.SequenceType;
import net.percederberg.mibble.type.SizeConstraint;
import net.percederberg.mibble.type.StringType;
import net.percederberg.mibble.type.ValueConstraint;
import net.percederberg.mibble.type.ValueRangeConstraint;
import net.percederberg.mibble.value.ObjectIdentifierValue;

import org.jsmiparser.parser.SmiDefaultParser;
import org.jsmiparser.smi.AccessAll;
import org.jsmiparser.smi.SmiIndex;
import org.jsmiparser.smi.SmiModule;
import org.jsmiparser.smi.SmiNamedNumber;
import org.jsmiparser.smi.SmiObjectType;
import org.jsmiparser.smi.SmiOidValue;
import org.jsmiparser.smi.SmiPrimitiveType;
import org.jsmiparser.smi.SmiRange;
import org.jsmiparser.smi.SmiRow;
import org.jsmiparser.smi.SmiSymbol;
import org.jsmiparser.smi.SmiTable;
import org.jsmiparser.smi.SmiType;
import org.jsmiparser.smi.StatusAll;
import org.jsmiparser.util.problem.DefaultProblemEventHandler;

/** Loads a MIB module from its source file, with the modules it imports. */
public class MibLoader {
    private static final Pattern MODULE = Pattern.compile("([A-Za-z][\\w-]*)\\s+DEFINITIONS\\s*(?:[A-Z ]*)?::=\\s*BEGIN");
    private static final Pattern IMPORTS = Pattern.compile("IMPORTS(.*?);", Pattern.DOTALL);
    private static final Pattern FROM = Pattern.compile("FROM\\s+([A-Za-z][\\w-]*)");
    private static final String[] SUFFIXES = {"", ".mib", ".txt", ".my", ".smi"};

    private final List<File> dirs = new ArrayList<File>();
    private final List<String> resourceDirs = new ArrayList<String>();

    /** A folder searched for imported modules. */
    public void addDir(File dir) {
        dirs.add(dir);
    }

    /** A class-path folder searched for imported modules. */
    public void addResourceDir(String dir) {
        resourceDirs.add(dir);
    }

    /** Loads a MIB file, or the module of that name from the folders searched. */
    public Mib load(File file) throws IOException, MibLoaderException {
        // Each call parses afresh and keeps nothing, unlike Mibble's MibLoader, which keeps the
        // MIBs it has loaded and returns an already loaded one again.
        String text = file.isFile() ? Files.readString(file.toPath(), StandardCharsets.ISO_8859_1)
                : find(file.getName(), file.getAbsoluteFile().getParentFile());
        if (text == null)
            throw new MibLoaderException(file.getName(), new MibLoaderLog(file + ": no such MIB file or module\n"));
        String name = moduleName(text);
        if (name == null)
            throw new MibLoaderException(file.getName(), new MibLoaderLog(file + ": not a MIB module\n"));
        // the module and, transitively, the modules it imports
        Map<String, String> sources = new LinkedHashMap<String, String>();
        sources.put(name, text);
        Deque<String> pending = new ArrayDeque<String>();
        pending.add(text);
        while (!pending.isEmpty()) {
            Matcher imports = IMPORTS.matcher(stripComments(pending.removeFirst()));
            if (!imports.find())
                continue;
            for (Matcher from = FROM.matcher(imports.group(1)); from.find(); ) {
                String imported = from.group(1);
                if (sources.containsKey(imported))
                    continue;
                String source = find(imported, file.getAbsoluteFile().getParentFile());
                if (source != null) {
                    sources.put(imported, source);
                    pending.add(source);
                }
            }
        }
        Path work = Files.createTempDirectory("mib");
        List<URL> urls = new ArrayList<URL>();
        for (Map.Entry<String, String> source : sources.entrySet()) {
            // jsmiparser does not take the ASN.1 tags of SNMPv2-SMI's Integer32
            Path copy = work.resolve(source.getKey() + ".mib");
            Files.writeString(copy, source.getValue().replaceAll("\\[UNIVERSAL\\s+\\d+\\]\\s*IMPLICIT", ""), StandardCharsets.ISO_8859_1);
            urls.add(copy.toUri().toURL());
        }
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream logStream = new PrintStream(log, true);
        DefaultProblemEventHandler problems = new DefaultProblemEventHandler(logStream, logStream);
        SmiDefaultParser parser = new SmiDefaultParser(problems);
        parser.getFileParserPhase().setInputUrls(urls);
        SmiModule module;
        try {
            module = parser.parse().findModule(name);
        } catch (RuntimeException e) {
            throw new MibLoaderException(file.getName(), new MibLoaderLog(log + e.toString() + "\n"));
        } finally {
            for (Path copy : Files.newDirectoryStream(work))
                Files.delete(copy);
            Files.delete(work);
        }
        // The log here is jsmiparser's problem output as one block of text, whereas Mibble's
        // MibLoaderLog holds separate error and warning entries with their file and line.
        if (problems.isNotOk() || module == null)
            throw new MibLoaderException(file.getName(), new MibLoaderLog(log.toString()));
        return toMib(module);
    }

    private static String moduleName(String text) {
        Matcher module = MODULE.matcher(stripComments(text));
        return module.find() ? module.group(1) : null;
    }

    private static String stripComments(String text) {
        return text.replaceAll("--[^\\n]*", "");
    }

    /** The source of a module, found by file name or by content in the folders searched. */
    private String find(String module, File ownDir) throws IOException {
        List<File> searched = new ArrayList<File>();
        searched.add(ownDir);
        searched.addAll(dirs);
        for (File dir : searched)
            for (String suffix : SUFFIXES) {
                File candidate = new File(dir, module + suffix);
                if (candidate.isFile())
                    return Files.readString(candidate.toPath(), StandardCharsets.ISO_8859_1);
            }
        for (String dir : resourceDirs)
            for (String suffix : SUFFIXES) {
                InputStream in = MibLoader.class.getClassLoader().getResourceAsStream(dir + "/" + module + suffix);
                if (in != null)
                    try (InputStream source = in) {
                        return new String(source.readAllBytes(), StandardCharsets.ISO_8859_1);
                    }
            }
        for (File dir : searched) {
            File[] files = dir.listFiles(File::isFile);
            for (int i = 0; files != null && i < files.length; i++) {
                String text = Files.readString(files[i].toPath(), StandardCharsets.ISO_8859_1);
                if (module.equals(moduleName(text)))
                    return text;
            }
        }
        return null;
    }

    private static Mib toMib(SmiModule module) {
        Mib mib = new Mib(module.getId());
        for (SmiSymbol symbol : module.getSymbols()) {
            // Only symbols with an OID become MibValueSymbols here, whereas Mibble's Mib also
            // holds the module's type definitions as MibTypeSymbols.
            if (!(symbol instanceof SmiOidValue) || ((SmiOidValue) symbol).getOid() == null)
                continue;
            MibType type = symbol instanceof SmiObjectType ? objectType((SmiObjectType) symbol, mib) : new MibType(null);
            mib.symbols.add(new MibValueSymbol(symbol.getId(), mib,
                    ObjectIdentifierValue.of(((SmiOidValue) symbol).getOid()), type));
        }
        return mib;
    }

    private static SnmpObjectType objectType(SmiObjectType object, Mib mib) {
        AccessAll access = object.getAccessAll();
        SnmpAccess snmpAccess = access == AccessAll.READ_ONLY ? SnmpAccess.READ_ONLY
                : access == AccessAll.READ_WRITE ? SnmpAccess.READ_WRITE
                : access == AccessAll.READ_CREATE ? SnmpAccess.READ_CREATE
                : access == AccessAll.WRITE_ONLY ? SnmpAccess.WRITE_ONLY : SnmpAccess.NOT_ACCESSIBLE;
        StatusAll status = object.getStatus();
        SnmpStatus snmpStatus = status == StatusAll.CURRENT ? SnmpStatus.CURRENT
                : status == StatusAll.DEPRECATED ? SnmpStatus.DEPRECATED
                : status == StatusAll.OBSOLETE ? SnmpStatus.OBSOLETE
                : status == StatusAll.MANDATORY ? SnmpStatus.MANDATORY
                : status == StatusAll.OPTIONAL ? SnmpStatus.OPTIONAL : null;
        ArrayList<ObjectIdentifierValue> index = new ArrayList<ObjectIdentifierValue>();
        if (object instanceof SmiRow) {
            // a row that AUGMENTS another has no indexes of its own and takes those of the row it augments
            SmiRow row = ((SmiRow) object).getAugments() != null ? ((SmiRow) object).getAugments() : (SmiRow) object;
            for (SmiIndex column : row.getIndexes())
                if (column.getColumn() != null && column.getColumn().getOid() != null)
                    index.add(ObjectIdentifierValue.of(column.getColumn().getOid()));
        }
        return new SnmpObjectType(syntax(object, mib), snmpAccess, snmpStatus, object.getDescription(), index);
    }

    /** The syntax of an object as a Mibble type, with its named values and constraints. */
    private static MibType syntax(SmiObjectType object, Mib mib) {
        // Tables and rows get types with no element type here, whereas in Mibble a SEQUENCE OF
        // type names its row type and a SEQUENCE type lists its columns.
        if (object instanceof SmiTable)
            return new SequenceOfType(null, null);
        if (object instanceof SmiRow)
            return new SequenceType(null);
        SmiType type = object.getType();
        if (type == null)
            return new MibType(null);
        String name = inherited(type, t -> t.getId());
        MibTypeSymbol reference = name == null ? null : new MibTypeSymbol(name);
        SmiPrimitiveType primitive = inherited(type, t -> t.getPrimitiveType());
        if (primitive == null)
            return new MibType(reference);
        switch (primitive) {
        case INTEGER:
        case INTEGER_32:
        case ENUM:
        case COUNTER_32:
        case COUNTER_64:
        case GAUGE_32:
        case UNSIGNED_32:
        case TIME_TICKS:
            return new IntegerType(reference, named(inherited(type, t -> t.getEnumValues()), mib),
                    constraint(inherited(type, t -> t.getRangeConstraints())));
        case BITS:
            return new BitSetType(reference, named(inherited(type, t -> t.getBitFields()), mib), null);
        case OCTET_STRING:
        case IP_ADDRESS:
        case OPAQUE:
            List<SmiRange> sizes = inherited(type, t -> t.getSizeConstraints());
            return new StringType(reference, sizes == null ? null : new SizeConstraint(ranges(sizes)));
        default:
            return new MibType(reference);
        }
    }

    /** The first value that a type or one of its base types gives. */
    private static <T> T inherited(SmiType type, Function<SmiType, T> value) {
        for (SmiType t = type; t != null; t = t.getBaseType()) {
            T found = value.apply(t);
            if (found != null)
                return found;
        }
        return null;
    }

    private static MibValueSymbol[] named(List<SmiNamedNumber> numbers, Mib mib) {
        if (numbers == null)
            return null;
        MibValueSymbol[] symbols = new MibValueSymbol[numbers.size()];
        for (int i = 0; i < symbols.length; i++)
            symbols[i] = new MibValueSymbol(numbers.get(i).getId(), mib, new MibValue(numbers.get(i).getValue().toString()), null);
        return symbols;
    }

    private static Constraint constraint(List<SmiRange> ranges) {
        if (ranges == null)
            return null;
        ArrayList<Constraint> list = ranges(ranges);
        return list.size() == 1 ? list.get(0) : new CompoundConstraint(list);
    }

    private static ArrayList<Constraint> ranges(List<SmiRange> ranges) {
        ArrayList<Constraint> list = new ArrayList<Constraint>();
        for (SmiRange range : ranges)
            list.add(range.isSingle() ? new ValueConstraint(new MibValue(range.getMinValue().toString()))
                    : new ValueRangeConstraint(new MibValue(range.getMinValue().toString()), new MibValue(range.getMaxValue().toString())));
        return list;
    }
}
