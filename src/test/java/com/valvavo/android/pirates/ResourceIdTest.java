/*
 * Checks that the resource ids aapt generated under target/android/r-unused equal those of the R
 * class compiled into the tests. The generated R.java is parsed with two regexes into a map from
 * "Class.field" to id. R's nested classes are then walked by reflection, and each int field is
 * compared and counted so that the map size can reveal extra entries.
 */
package com.valvavo.android.pirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * The compiled R is the committed one, so every id aapt gives the resources must equal it.
 */
public class ResourceIdTest {
    /**
     * Group 1 is the nested class name and group 2 its body. The lazy match stops at the first
     * closing brace indented four spaces, and DOTALL lets the body span lines.
     */
    private static final Pattern CLASS = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL);
    /**
     * Only lowercase hex ids match, so a field written any other way is left out of the map.
     */
    private static final Pattern FIELD = Pattern.compile("public static final int (\\w+)=(0x[0-9a-f]+);");

    @Test
    public void aaptIdsEqualCommittedR() throws Exception {
        Path aaptR;
        try (Stream<Path> files = Files.walk(new File("target/android/r-unused").toPath())) {
            // If several R.java files exist, findFirst takes whichever the walk meets first;
            // orElseThrow fails the test when there is none.
            aaptR = files.filter(p -> p.getFileName().toString().equals("R.java")).findFirst().orElseThrow();
        }
        Map<String, Integer> ids = new HashMap<>();
        Matcher c = CLASS.matcher(new String(Files.readAllBytes(aaptR), StandardCharsets.UTF_8));
        while (c.find()) {
            Matcher f = FIELD.matcher(c.group(2));
            // Integer.decode reads the 0x prefix, so "0x10" becomes 16.
            while (f.find())
                ids.put(c.group(1) + "." + f.group(1), Integer.decode(f.group(2)));
        }
        int committed = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (java.lang.reflect.Field field : type.getFields()) {
                // Skips int[] fields and the whole of R.styleable.
                if (field.getType() != int.class || type == R.styleable.class)
                    continue;
                String key = type.getSimpleName() + "." + field.getName();
                // A key aapt lacks yields -1 and fails here, with the key as the message.
                assertEquals(key, field.getInt(null), (int) ids.getOrDefault(key, -1));
                committed++;
            }
        }
        // Every compared key was found in the map, so equal sizes mean aapt has no extra keys.
        assertEquals("aapt declares resources the committed R lacks", committed, ids.size());
        assertTrue(committed > 600);
    }
}
