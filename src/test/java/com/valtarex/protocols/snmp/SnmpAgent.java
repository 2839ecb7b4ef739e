/*
 * Starts one foreground snmpd shared by every test in the JVM and runs Net-SNMP command-line tools
 * against it on 127.0.0.1. start is synchronized and returns at once when the process already
 * exists. It then polls with snmpget until the agent answers, taking tool's empty result for a
 * non-zero exit to mean not ready yet.
 */
package com.valtarex.protocols.snmp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: Debian's snmpd on 127.0.0.1:161 with the test config (read community
 * public, write community private, four v3 users), started once for the test run.
 */
public final class SnmpAgent {
    private static Process agent;

    private SnmpAgent() {
    }

    public static synchronized void start() throws Exception {
        if (agent != null) return;
        Path dir = Files.createTempDirectory("snmpd");
        // -f keeps snmpd in the foreground, so the Process handle tracks it and the shutdown hook
        // can end it; -C makes it read only the config named by -c.
        ProcessBuilder pb = new ProcessBuilder("snmpd", "-f", "-C", "-c",
                Paths.get("src/test/resources/snmp/snmpd.conf").toAbsolutePath().toString(),
                "-Lf", dir.resolve("snmpd.log").toString(), "-p", dir.resolve("snmpd.pid").toString());
        pb.environment().put("SNMP_PERSISTENT_DIR", dir.toString());
        pb.redirectErrorStream(true).redirectOutput(dir.resolve("snmpd.out").toFile());
        agent = pb.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> agent.destroy()));
        // Makes up to 50 tries 100 ms apart, and each snmpget can also wait up to 1 s, before
        // giving up with the captured output.
        for (int i = 0; i < 50; i++) {
            if (!snmpget("-v1", "-c", "public", "1.3.6.1.2.1.1.6.0").isEmpty()) return;
            Thread.sleep(100);
        }
        throw new IllegalStateException("snmpd did not start: " + Files.readString(dir.resolve("snmpd.out")));
    }

    /** Runs a Net-SNMP command-line tool against the agent and returns its value output (-Oqv). */
    public static String snmpget(String... args) throws Exception {
        return tool("snmpget", args);
    }

    public static String tool(String tool, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(tool, "-Oqv", "-t1"));
        command.addAll(Arrays.asList(args).subList(0, args.length - 1));
        command.add("127.0.0.1");
        command.add(args[args.length - 1]);
        Process p = new ProcessBuilder(command).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        return p.waitFor() == 0 ? out : "";
    }
}
