/*
 * Loads and initialises every compiled class under com/valtarex in target/classes, so any static
 * initialiser that throws fails the test.
 */
package com.valtarex;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/** Every class in the build loads: none dies in its static initialiser. */
public class ClassesLoadTest {
    @Test
    public void everyClassInitialises() throws Exception {
        Path root = Paths.get("target/classes");
        List<String> names;
        try (Stream<Path> files = Files.walk(root.resolve("com/valtarex"))) {
            // Paths become binary names, so com/valtarex/A$B.class turns into com.valtarex.A$B.
            names = files.map(p -> root.relativize(p).toString())
                    .filter(n -> n.endsWith(".class"))
                    .map(n -> n.substring(0, n.length() - 6).replace('/', '.'))
                    .collect(Collectors.toList());
        }
        // More than 40 names shows that the walk found the build output.
        assertTrue(names.size() > 40);
        for (String name : names) {
            // Passing true runs each static initialiser, and any error it throws ends the test.
            Class.forName(name, true, getClass().getClassLoader());
        }
    }
}
