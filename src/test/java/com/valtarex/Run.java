/*
 * Starts a class's main in a child JVM that uses the test JVM's java, class path and library path,
 * and returns its exit code together with its stdout and stderr as one string.
 */
package com.valtarex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test helper: runs a class's main in a new JVM, as the README's commands do, and returns what it printed. */
public final class Run {
    public final int exitCode;
    public final String output;

    private Run(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    public static Run main(Class<?> mainClass, String... args) throws Exception {
        return in(null, mainClass, args);
    }

    /** The same, with the given working folder. */
    public static Run in(File folder, Class<?> mainClass, String... args) throws Exception {
        // The three exports open JDK-internal sun.security packages to the unnamed module in the
        // child JVM.
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "--add-exports", "java.base/sun.security.x509=ALL-UNNAMED",
                "--add-exports", "java.base/sun.security.util=ALL-UNNAMED",
                "--add-exports", "java.base/sun.security.pkcs10=ALL-UNNAMED",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("java.class.path"), mainClass.getName()));
        command.addAll(Arrays.asList(args));
        // A null folder runs the child in the test JVM's working directory, and stderr is merged
        // into stdout so one stream holds all output.
        Process process = new ProcessBuilder(command).directory(folder).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot stall on a full pipe; the bytes
        // are decoded with the platform charset.
        String output = new String(process.getInputStream().readAllBytes());
        return new Run(process.waitFor(), output);
    }
}
