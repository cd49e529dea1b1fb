/*
 * Stand-in for the app's servers (stubs/backend): readers for the stand-in's small data files
 * in stubs/backend/data (UTF-8 text): column tables, properties, one-line values.
 */
package backend;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class Data {
    private Data() {
    }

    /**
     * A column table: '#' lines and blank lines are skipped, the first other line names the
     * columns, each following line is one row of whitespace-separated values ("-" = empty).
     */
    static List<Map<String, String>> table(Path file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] columns = null;
        int lineNo = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            lineNo++;
            String t = line.strip();
            if (t.isEmpty() || t.startsWith("#")) {
                continue;
            }
            String[] values = t.split("\\s+");
            if (columns == null) {
                columns = values;
                continue;
            }
            if (values.length != columns.length) {
                throw new IOException(file + ":" + lineNo + ": " + values.length + " values for "
                        + columns.length + " columns");
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], "-".equals(values[i]) ? "" : values[i]);
            }
            rows.add(Collections.unmodifiableMap(row));
        }
        return rows;
    }

    /** A properties file read as UTF-8. */
    static Properties properties(Path file) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    /** The first line that is neither blank nor a '#' comment, stripped. */
    static String value(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String t = line.strip();
            if (!t.isEmpty() && !t.startsWith("#")) {
                return t;
            }
        }
        throw new IOException(file + ": no value");
    }

    static String required(Properties p, String key, Path file) throws IOException {
        String v = p.getProperty(key);
        if (v == null) {
            throw new IOException(file + ": missing " + key);
        }
        return v.strip();
    }
}
