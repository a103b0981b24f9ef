import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The part of the Android build that Maven has no plugin for, run by exec-maven-plugin at generate-sources:
 * <ol>
 *   <li>copies src/main/java to target/filtered-src, less the files listed in build/not-built*.txt;</li>
 *   <li>unpacks each AAR (target/aars) and puts its classes into target/classes (test-only AARs into
 *       target/test-classes);</li>
 *   <li>compiles the AARs' and the app's resources with aapt2 and links them against Debian's framework-res.apk
 *       into target/resources.ap_, writing R for the app, its module R packages and every library package.</li>
 * </ol>
 * Usage: java BuildTool.java BASEDIR TARGETDIR
 */
public class BuildTool {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /** Packages whose R the code imports for the app's own resources. */
    static final List<String> MODULE_R_PACKAGES = List.of("com.dradenor.lib", "com.dx.common.ui", "com.alrato.api", "com.homework.fastad", "com.alrato.ks", "com.alrato.ylh", "com.alrato.baidu", "com.dradenor.doc_common");

    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        filterSources();
        List<Path> aars = unpackAars();
        linkResources(aars);
    }

    // ---------------------------------------------------------------- sources

    static void filterSources() throws IOException {
        Set<String> excluded = new HashSet<>();
        List<String> excludedDirs = new ArrayList<>();
        try (Stream<Path> lists = Files.list(base.resolve("build"))) {
            for (Path list : lists.filter(p -> p.getFileName().toString().matches("not-built.*\\.txt")).collect(Collectors.toList())) {
                for (String line : Files.readAllLines(list)) {
                    line = line.replaceAll("#.*", "").trim();
                    if (line.isEmpty()) continue;
                    if (line.endsWith("/")) excludedDirs.add(line); else excluded.add(line);
                }
            }
        }
        Path src = base.resolve("src/main/java"), out = target.resolve("filtered-src");
        deleteTree(out);
        try (Stream<Path> files = Files.walk(src)) {
            for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String rel = src.relativize(f).toString().replace('\\', '/');
                if (excluded.contains(rel) || excludedDirs.stream().anyMatch(rel::startsWith)) continue;
                Path dest = out.resolve(rel);
                Files.createDirectories(dest.getParent());
                Files.copy(f, dest);
            }
        }
    }

    // ---------------------------------------------------------------- AARs

    /** Unpacks every AAR once; returns the unpacked folders, libraries in a stable order. */
    static List<Path> unpackAars() throws IOException {
        Set<String> mainAars = names(target.resolve("aars/main"));
        List<Path> result = new ArrayList<>();
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);
        Path stamp = classes.resolve(".aars"), testStamp = testClasses.resolve(".aars");
        String before = Files.exists(stamp) ? Files.readString(stamp) : "";
        String testBefore = Files.exists(testStamp) ? Files.readString(testStamp) : "";
        StringBuilder now = new StringBuilder(), testNow = new StringBuilder();
        for (String name : new TreeSet<>(names(target.resolve("aars/all")))) {
            Path aar = target.resolve("aars/all").resolve(name);
            Path dir = target.resolve("aar").resolve(name.replaceAll("\\.aar$", ""));
            if (!Files.exists(dir.resolve(".done"))) {
                deleteTree(dir);
                unzip(aar, dir, null);
                Files.writeString(dir.resolve(".done"), "");
            }
            boolean main = mainAars.contains(name);
            (main ? now : testNow).append(name).append('\n');
            if (main) result.add(dir);
        }
        if (!before.equals(now.toString())) unpackClasses(result, classes, stamp, now.toString());
        if (!testBefore.equals(testNow.toString())) {
            List<Path> testOnly = new ArrayList<>();
            for (String n : testNow.toString().split("\n")) if (!n.isEmpty()) testOnly.add(target.resolve("aar").resolve(n.replaceAll("\\.aar$", "")));
            unpackClasses(testOnly, testClasses, testStamp, testNow.toString());
        }
        return result;
    }

    static void unpackClasses(List<Path> dirs, Path into, Path stamp, String content) throws IOException {
        Map<String, StringBuilder> services = new TreeMap<>();
        for (Path dir : dirs) {
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
            for (Path jar : jars) unzip(jar, into, services);
        }
        for (Map.Entry<String, StringBuilder> e : services.entrySet()) {
            Path f = into.resolve(e.getKey());
            Files.createDirectories(f.getParent());
            Files.writeString(f, e.getValue().toString());
        }
        Files.writeString(stamp, content);
    }

    // ---------------------------------------------------------------- resources

    static void linkResources(List<Path> aars) throws Exception {
        Path resDir = target.resolve("res");
        Files.createDirectories(resDir);
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-I", FRAMEWORK,
                "--manifest", base.resolve("src/main/AndroidManifest.xml").toString(),
                "--auto-add-overlay", "--no-version-vectors",
                "--java", target.resolve("generated-sources/r").toString(),
                "--output-text-symbols", resDir.resolve("R.txt").toString(),
                "-o", target.resolve("resources.ap_").toString()));
        if (!MODULE_R_PACKAGES.isEmpty()) link.addAll(List.of("--extra-packages", String.join(":", MODULE_R_PACKAGES)));
        Map<String, Path> libraryRTxt = new LinkedHashMap<>();
        for (Path aar : aars) {
            Path res = aar.resolve("res");
            String pkg = manifestPackage(aar.resolve("AndroidManifest.xml"));
            if (pkg != null && Files.exists(aar.resolve("R.txt")) && Files.size(aar.resolve("R.txt")) > 0) libraryRTxt.put(pkg, aar.resolve("R.txt"));
            if (Files.isDirectory(aar.resolve("assets"))) link.addAll(List.of("-A", aar.resolve("assets").toString()));
            if (!Files.isDirectory(res) || isEmpty(res)) continue;
            Path zip = aar.resolve("res.zip");
            if (!Files.exists(zip)) {
                patchLibraryResources(res);
                run("aapt2", "compile", "--dir", res.toString(), "-o", zip.toString());
            }
            link.addAll(List.of("-R", zip.toString()));
        }
        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes)) {
            Path zip = resDir.resolve("app.zip");
            Files.deleteIfExists(zip);
            run("aapt2", "compile", "--dir", appRes.toString(), "-o", zip.toString());
            link.addAll(List.of("-R", zip.toString()));
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) link.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        deleteTree(target.resolve("generated-sources/r"));
        Files.createDirectories(target.resolve("generated-sources/r"));
        run(link.toArray(new String[0]));
        writeLibraryRs(resDir.resolve("R.txt"), libraryRTxt);
    }

    /**
     * aapt2 of Debian knows the framework of API 29: attributes and colours the framework gained later are
     * dropped from library resources (the SDK-35 framework that Robolectric runs with still has them).
     */
    static void patchLibraryResources(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path f : files) {
            if (!f.toString().endsWith(".xml")) continue;
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            String dir = f.getParent().getFileName().toString();
            Matcher v = Pattern.compile("-v(\\d+)").matcher(dir);
            if (v.find() && Integer.parseInt(v.group(1)) > 29) { Files.delete(f); continue; }
            if (!f.toString().endsWith(".xml")) continue;
            String text = Files.readString(f), patched = macro.matcher(text).replaceAll("");
            for (Map.Entry<String, String> m : macros.entrySet())
                patched = patched.replace("@macro/" + m.getKey() + "<", m.getValue() + "<").replace("@macro/" + m.getKey() + "\"", m.getValue() + "\"");
            for (String attr : LATER_ATTRS) patched = patched.replaceAll("\\s" + "android:" + attr + "=\"[^\"]*\"", "")
                    .replaceAll("<item name=\"android:" + attr + "\"[^>]*>[^<]*</item>", "")
                    .replaceAll("<attr name=\"android:" + attr + "\"\\s*/>", "");
            if (!patched.equals(text)) Files.writeString(f, patched);
        }
    }

    static final List<String> LATER_ATTRS = List.of("lStar");

    /**
     * Writes R.java for each library package from its own R.txt, with the final ids of the linked table.
     * Styleables are rebuilt from the library's list of attributes: framework attributes keep their ids (also
     * those that Debian's framework lacks and that were dropped from the linked table), the rest take the
     * linked ids, and each array is sorted with its indices following. A symbol the link dropped is 0.
     */
    static void writeLibraryRs(Path linkedRTxt, Map<String, Path> libraries) throws IOException {
        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(linkedRTxt)) {
            String[] p = line.split(" ", 4);
            if (p.length == 4 && !p[1].equals("styleable")) ids.put(p[1] + " " + p[2], p[3]);
        }
        for (Map.Entry<String, Path> e : libraries.entrySet()) {
            String pkg = e.getKey();
            Path out = target.resolve("generated-sources/r").resolve(pkg.replace('.', '/')).resolve("R.java");
            if (Files.exists(out)) continue;
            Map<String, StringBuilder> classes = new TreeMap<>();
            Map<String, long[]> arrays = new LinkedHashMap<>();
            Map<String, String[]> attrsOf = new HashMap<>();
            String current = null;
            for (String line : Files.readAllLines(e.getValue())) {
                String[] p = line.split(" ", 4);
                if (p.length < 4) continue;
                if (p[0].equals("int[]")) {
                    String body = p[3].replaceAll("[{}\\s]", "");
                    arrays.put(p[2], body.isEmpty() ? new long[0] : Arrays.stream(body.split(",")).mapToLong(v -> Long.decode(v)).toArray());
                    attrsOf.put(p[2], new String[arrays.get(p[2]).length]);
                    current = p[2];
                } else if (p[1].equals("styleable")) {
                    // the index lines follow their array in R.txt
                    int i = Integer.parseInt(p[3]);
                    if (current != null && p[2].startsWith(current + "_") && i < attrsOf.get(current).length)
                        attrsOf.get(current)[i] = p[2].substring(current.length() + 1);
                } else {
                    classes.computeIfAbsent(p[1], k -> new StringBuilder()).append("    public static final int ")
                            .append(p[2]).append(" = ").append(ids.getOrDefault(p[1] + " " + p[2], "0")).append(";\n");
                }
            }
            StringBuilder styleable = new StringBuilder();
            for (Map.Entry<String, long[]> a : arrays.entrySet()) {
                String name = a.getKey();
                long[] placeholder = a.getValue();
                String[] attrNames = attrsOf.get(name);
                List<long[]> entries = new ArrayList<>();
                for (int i = 0; i < placeholder.length; i++) {
                    long id = (placeholder[i] >>> 24) == 0x01 || attrNames[i] == null ? placeholder[i]
                            : Long.decode(ids.getOrDefault("attr " + attrNames[i], "0"));
                    entries.add(new long[]{id, i});
                }
                entries.sort(Comparator.comparingLong(x -> x[0]));
                styleable.append("    public static final int[] ").append(name).append(" = { ")
                        .append(entries.stream().map(x -> String.format("0x%08x", x[0])).collect(Collectors.joining(", "))).append(" };\n");
                for (int j = 0; j < entries.size(); j++) {
                    String attr = attrNames[(int) entries.get(j)[1]];
                    if (attr != null) styleable.append("    public static final int ").append(name).append('_').append(attr).append(" = ").append(j).append(";\n");
                }
            }
            if (styleable.length() > 0) classes.put("styleable", styleable);
            StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> c : classes.entrySet())
                java.append("  public static final class ").append(c.getKey()).append(" {\n").append(c.getValue()).append("  }\n");
            java.append("}\n");
            Files.createDirectories(out.getParent());
            Files.writeString(out, java.toString());
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- helpers

    static void run(String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(out);
            throw new IllegalStateException("failed: " + String.join(" ", cmd).substring(0, Math.min(300, String.join(" ", cmd).length())));
        }
    }

    static Set<String> names(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new HashSet<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".aar")).collect(Collectors.toSet());
        }
    }

    static boolean isEmpty(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) { return s.findAny().isEmpty(); }
    }

    /** Unzips; with services != null, META-INF/services files are collected for merging instead of written. */
    static void unzip(Path zip, Path into, Map<String, StringBuilder> services) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory()) continue;
                String name = e.getName();
                // Kotlin's module files stay: they tell kotlinc where the libraries' top-level functions are.
                if (services != null && (name.startsWith("META-INF/") && !name.startsWith("META-INF/services/") && !name.endsWith(".kotlin_module"))) continue;
                if (services != null && name.startsWith("META-INF/services/")) {
                    services.computeIfAbsent(name, k -> new StringBuilder()).append(new String(in.readAllBytes(), StandardCharsets.UTF_8)).append('\n');
                    continue;
                }
                Path dest = into.resolve(name).normalize();
                if (!dest.startsWith(into)) continue;
                Files.createDirectories(dest.getParent());
                Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
