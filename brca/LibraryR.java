/*
 * Build step: writes an R class for each library package (AAR) holding only that library's own
 * symbols, with the values aapt gave them in the app (aapt's R.txt). aapt v1's --extra-packages
 * would write the app's whole R class into every one of the ~60 packages instead.
 *
 * java LibraryR.java <app R.txt> <directory of unpacked AARs> <output source directory>
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class LibraryR {
    private static final Pattern LINE = Pattern.compile("^(int(?:\\[\\])?) (\\w+) (\\w+) (.*)$");
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws IOException {
        // type -> name -> "int"/"int[]" and value, as the app's R.txt has them
        Map<String, Map<String, String[]>> app = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            Matcher m = LINE.matcher(line);
            if (m.matches()) {
                app.computeIfAbsent(m.group(2), k -> new TreeMap<>()).put(m.group(3), new String[] {m.group(1), m.group(4)});
            }
        }
        // package -> type -> names, from each library's own R.txt
        Map<String, Map<String, TreeSet<String>>> packages = new TreeMap<>();
        try (Stream<Path> dirs = Files.list(Path.of(args[1]))) {
            for (Path dir : (Iterable<Path>) dirs::iterator) {
                Path rTxt = dir.resolve("R.txt");
                Path manifest = dir.resolve("AndroidManifest.xml");
                if (!Files.isRegularFile(rTxt) || !Files.isRegularFile(manifest)) continue;
                Matcher p = PACKAGE.matcher(Files.readString(manifest));
                if (!p.find()) continue;
                Map<String, TreeSet<String>> types = packages.computeIfAbsent(p.group(1), k -> new TreeMap<>());
                for (String line : Files.readAllLines(rTxt)) {
                    Matcher m = LINE.matcher(line);
                    if (m.matches()) types.computeIfAbsent(m.group(2), k -> new TreeSet<>()).add(m.group(3));
                }
            }
        }
        for (Map.Entry<String, Map<String, TreeSet<String>>> pkg : packages.entrySet()) {
            StringBuilder out = new StringBuilder("package ").append(pkg.getKey()).append(";\n\npublic final class R {\n");
            for (Map.Entry<String, TreeSet<String>> type : pkg.getValue().entrySet()) {
                Map<String, String[]> values = app.getOrDefault(type.getKey(), Map.of());
                out.append("    public static final class ").append(type.getKey()).append(" {\n");
                for (String name : type.getValue()) {
                    String[] v = values.get(name);
                    if (v == null) continue;
                    out.append("        public static ").append(v[0]).append(' ').append(name).append(" = ")
                        .append(v[0].equals("int[]") ? "new int[] " + v[1] : v[1]).append(";\n");
                }
                out.append("    }\n");
            }
            out.append("}\n");
            Path file = Path.of(args[2], pkg.getKey().replace('.', '/'), "R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, out);
        }
    }
}
