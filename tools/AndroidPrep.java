/*
 * Prepares Android libraries and resources for a plain JVM build. main reads key=value arguments
 * and skips all work when a SHA-256 stamp of its inputs is unchanged. Otherwise it unpacks each
 * AAR, copying jar entries into the class directories and res, manifest and R.txt into
 * build/android/aar. It then merges library activities into the app manifest and runs aapt for the
 * app R.java and resource package. It writes R.java files for library packages from aapt's R.txt
 * and writes the test config. The static fields a, frameworkApi and frameworkAttrs are set by main
 * before the helpers that read them run.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step run by Maven (exec-maven-plugin, phase generate-sources) with plain `java AndroidPrep.java k=v ...`.
 * 1. merges the classes.jar (+ libs/*.jar) of every AAR Maven resolved into target/classes (main) or
 *    target/test-classes (test-only AARs), as Maven puts no AAR on a class path;
 * 2. merges the AARs' <activity> declarations into the app manifest (Robolectric resolves activities from it);
 * 3. runs Debian's aapt (v1) over src/main/res + the AARs' res: R.java for the app and for every AAR package whose
 *    classes use their own R, plus the compiled resource apk;
 * 4. writes com/android/tools/test_config.properties so Robolectric (binary resource mode) loads that apk.
 */
public class AndroidPrep {
  /**
   * Arguments by key, filled first in main; hash also reads the "tool" path from it.
   */
  static Map<String, String> a = new HashMap<>();

  public static void main(String[] args) throws Exception {
    // Every argument must hold '=': the key is the text before the first '=' and the value all
    // after it, so "x=a=b" maps x to "a=b"; a repeated key keeps its last value.
    for (String s : args) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
    Path build = Paths.get(a.get("buildDir"));
    Path classes = Paths.get(a.get("classesDir")), testClasses = Paths.get(a.get("testClassesDir"));
    Path manifest = Paths.get(a.get("manifest")), res = Paths.get(a.get("res"));
    Path out = build.resolve("android"), gen = Paths.get(a.get("rDir"));
    // testAars lists every AAR, main ones included; membership in the main list only decides the
    // destination directory below.
    List<Path> mainAars = readList(Paths.get(a.get("mainAars"))), allAars = readList(Paths.get(a.get("testAars")));

    // The stamp covers both AAR path lists, the whole argument map, the manifest, the tool source
    // and every res file, so a change to any of them reruns the full step.
    String stamp = hash(mainAars, allAars, manifest, res, a.toString());
    Path stampFile = out.resolve("stamp");
    Path mergedList = build.resolve("aar-merged-files.txt");
    // target/classes is on kapt's class path too (see pom): remove the previous build's own classes, or Hilt
    // finds its old generated component there and does not generate it again
    if (Files.exists(mergedList) && Files.isDirectory(classes)) {
      // Paths survive only if the previous run recorded them as merged from AARs, or if they are
      // the marker file; they are compared in the same string form that run wrote to the list.
      Set<String> keep = new HashSet<>(Files.readAllLines(mergedList));
      keep.add(classes.resolve(".aar-classes-merged").toString());
      try (var s = Files.walk(classes)) { s.filter(Files::isRegularFile).filter(f -> !keep.contains(f.toString())).forEach(f -> f.toFile().delete()); }
    }
    // Skipping also needs both outputs of a finished run, so deleting the class directory or the
    // test config forces a rebuild even with a matching stamp.
    if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
        && Files.exists(classes.resolve(".aar-classes-merged")) && Files.exists(testClasses.resolve("com/android/tools/test_config.properties"))) {
      System.out.println("[AndroidPrep] up to date");
      return;
    }
    // Both trees are rebuilt from nothing, so no unpacked AAR or R.java from an earlier run can
    // linger.
    deleteTree(out); deleteTree(gen);
    // forget what an earlier run merged (AAR versions may have changed)
    if (Files.exists(mergedList)) for (String f : Files.readAllLines(mergedList)) Files.deleteIfExists(Paths.get(f));
    Files.createDirectories(out); Files.createDirectories(gen);

    // Both framework values must be set before the loop, because apiOf filtering and sanitize read
    // them while entries are unpacked.
    frameworkApi = Integer.parseInt(a.getOrDefault("frameworkApi", "29"));
    frameworkAttrs = frameworkAttrs(a.getOrDefault("aapt", "aapt"), a.get("frameworkRes"));
    Set<String> mainSet = new HashSet<>(); for (Path p : mainAars) mainSet.add(p.toString());
    Map<String, Set<String>> written = new HashMap<>();
    List<Path> resDirs = new ArrayList<>();
    List<Path> libManifests = new ArrayList<>();
    Map<String, Path> libR = new TreeMap<>();
    // Counts class-jar entries dropped because an earlier AAR in allAars order already wrote that
    // path to the same destination; the first copy wins.
    int dups = 0;
    for (Path aar : allAars) {
      boolean main = mainSet.contains(aar.toString());
      Path dest = main ? classes : testClasses;
      // The AAR file name without ".aar", e.g. foo.aar gives foo; it names the unpack folder and
      // prefixes renamed kotlin_module files.
      String id = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path unpacked = out.resolve("aar").resolve(id);
      Set<String> seen = written.computeIfAbsent(dest.toString(), k -> new HashSet<>());
      // Jars are kept in memory so they can be scanned after the library manifest has given the
      // package name.
      List<byte[]> jars = new ArrayList<>();
      String pkg = null;
      try (ZipFile z = new ZipFile(aar.toFile())) {
        for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements(); ) {
          ZipEntry ze = e.nextElement();
          String n = ze.getName();
          if (ze.isDirectory()) continue;
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            jars.add(z.getInputStream(ze).readAllBytes());
          } else if (n.startsWith("res/") && apiOf(n) > frameworkApi) {
            continue; // e.g. values-v31 naming @android:color/system_* that framework-res.apk (API 29) lacks
          } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
            Path f = unpacked.resolve(n);
            Files.createDirectories(f.getParent());
            byte[] data = z.getInputStream(ze).readAllBytes();
            // Only resource XML goes through sanitize; other files are copied byte for byte.
            if (n.startsWith("res/") && n.endsWith(".xml")) data = sanitize(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            Files.write(f, data);
          }
        }
      }
      Path libManifest = unpacked.resolve("AndroidManifest.xml");
      if (Files.exists(libManifest)) {
        pkg = parse(libManifest).getDocumentElement().getAttribute("package");
        libManifests.add(libManifest);
      }
      // The internal name prefix of the package's R inner classes, e.g. package a.b gives
      // "a/b/R$"; a missing or empty package attribute leaves it null and disables the scan.
      byte[] rRef = pkg == null || pkg.isEmpty() ? null : (pkg.replace('.', '/') + "/R$").getBytes(StandardCharsets.UTF_8);
      boolean usesR = false;
      for (byte[] jar : jars) {
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(jar))) {
          for (ZipEntry ze; (ze = zin.getNextEntry()) != null; ) {
            String n = ze.getName();
            // Jar manifests and module descriptors are skipped so those per-jar files don't clash
            // or count as duplicates.
            if (ze.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")) continue;
            byte[] data = zin.readAllBytes();
            // substring(9) drops the nine characters of "META-INF/", so x.kotlin_module from AAR
            // foo is written as META-INF/foo_x.kotlin_module.
            if (n.startsWith("META-INF/") && n.endsWith(".kotlin_module")) {
              // kotlinc reads every META-INF/*.kotlin_module of a class path root: keep them all, uniquely named
              n = "META-INF/" + id + "_" + n.substring(9);
            } else if (n.startsWith("META-INF/services/") && seen.contains(n)) {
              // The first AAR created this file, since its path is in seen; later ones are
              // appended after a newline, so every provider line stays listed.
              Files.write(dest.resolve(n), ("\n" + new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
              continue;
            } else if (seen.contains(n)) { dups++; continue; }
            seen.add(n);
            // One class naming the package's R is enough, so the scan stops after the first hit.
            if (rRef != null && !usesR && n.endsWith(".class") && indexOf(data, rRef) >= 0) usesR = true;
            Path f = dest.resolve(n);
            Files.createDirectories(f.getParent());
            Files.write(f, data);
          }
        }
      }
      Path r = unpacked.resolve("res");
      if (Files.isDirectory(r)) resDirs.add(r);
      // A library R is generated only when its classes reference it and the AAR ships R.txt; an
      // AAR with an already seen package replaces the earlier entry.
      if (usesR && Files.exists(unpacked.resolve("R.txt"))) libR.put(pkg, unpacked.resolve("R.txt"));
    }
    List<String> mergedFiles = new ArrayList<>();
    // Each destination directory joined with its entry names, the exact form the next run compares
    // against.
    for (Map.Entry<String, Set<String>> e : written.entrySet()) for (String n : e.getValue()) mergedFiles.add(Paths.get(e.getKey()).resolve(n).toString());
    Files.write(mergedList, mergedFiles);
    // The marker is written only after every AAR is merged, and its presence is part of the
    // up-to-date check.
    Files.writeString(classes.resolve(".aar-classes-merged"), "");
    System.out.println("[AndroidPrep] merged classes of " + allAars.size() + " AARs (" + mainAars.size() + " main), " + dups + " duplicate entries skipped");

    // manifest: the app's, plus the <activity> elements the AARs declare (e.g. ui-test-manifest's ComponentActivity)
    Document doc = parse(manifest);
    String appPkg = doc.getDocumentElement().getAttribute("package");
    // The app manifest must contain an application element; the first one receives the library
    // activities.
    Element app = (Element) doc.getElementsByTagName("application").item(0);
    Set<String> names = new HashSet<>();
    NodeList own = app.getElementsByTagName("activity");
    // Seeding with the app's own activities makes the app's declaration win, and names.add lets
    // each library activity in only once.
    for (int i = 0; i < own.getLength(); i++) names.add(((Element) own.item(i)).getAttribute("android:name"));
    for (Path lm : libManifests) {
      NodeList acts = parse(lm).getElementsByTagName("activity");
      for (int i = 0; i < acts.getLength(); i++) {
        Element act = (Element) acts.item(i);
        if (names.add(act.getAttribute("android:name"))) app.appendChild(stripTools((Element) doc.importNode(act, true)));
      }
    }
    Path merged = out.resolve("AndroidManifest.xml");
    Transformer t = TransformerFactory.newInstance().newTransformer();
    StringWriter sw = new StringWriter();
    t.transform(new DOMSource(doc), new StreamResult(sw));
    // Library manifests may use ${applicationId}; it becomes the app's package.
    Files.writeString(merged, sw.toString().replace("${applicationId}", appPkg));

    // resources: aapt v1 against Debian's framework-res.apk
    Path apk = out.resolve("resources.ap_");
    // -J receives the app's R.java, and --output-text-symbols writes R.txt into out for
    // writeLibraryRs; --auto-add-overlay lets later -S directories add resources the first lacks.
    List<String> cmd = new ArrayList<>(List.of(a.getOrDefault("aapt", "aapt"), "package", "-f", "-m", "--auto-add-overlay",
        "-M", merged.toString(), "-I", a.get("frameworkRes"), "-J", gen.toString(), "-F", apk.toString(),
        "--output-text-symbols", out.toString(),
        "--min-sdk-version", a.getOrDefault("minSdk", "23"), "--target-sdk-version", a.getOrDefault("targetSdk", "35")));
    if (a.containsKey("extraPackages")) { cmd.add("--extra-packages"); cmd.add(a.get("extraPackages")); }
    // The app's res goes first, then the AAR res directories in allAars order.
    if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    Files.writeString(out.resolve("aapt-command.txt"), String.join("\n", cmd) + "\n");
    Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // All output is read before waitFor, so a full pipe can't block aapt; it is kept in aapt.log
    // either way.
    String log = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = pr.waitFor();
    Files.writeString(out.resolve("aapt.log"), log);
    if (rc != 0) {
      System.err.println(log);
      throw new IllegalStateException("aapt failed (" + rc + "), command in " + out.resolve("aapt-command.txt"));
    }
    // aapt already wrote the app package's R through -J, so it is not generated a second time.
    libR.remove(appPkg);
    writeLibraryRs(out.resolve("R.txt"), libR, gen);
    System.out.println("[AndroidPrep] aapt: " + resDirs.size() + " AAR res dirs; R for " + appPkg + " + " + libR.size() + " library packages whose classes use their R");

    // Placed under test-classes so only the test class path sees it.
    Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Properties p = new Properties();
    p.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
    p.setProperty("android_merged_manifest", merged.toAbsolutePath().toString());
    p.setProperty("android_custom_package", appPkg);
    try (Writer w = Files.newBufferedWriter(cfg)) { p.store(w, "written by tools/AndroidPrep.java"); }
    // The stamp is written last: out was deleted at the start, so a run that throws leaves no
    // stamp and the next run starts over.
    Files.writeString(stampFile, stamp);
  }

  static Set<String> frameworkAttrs;
  /**
   * Default only; main replaces it with the frameworkApi argument.
   */
  static int frameworkApi = 29;

  /** the -vNN qualifier of a res/ folder, 0 if none */
  static int apiOf(String entry) {
    // "res/values-v31/a.xml" gives 31 and "res/drawable/a.png" gives 0; an entry without a folder
    // below res has fewer than three parts and gives 0.
    String[] parts = entry.split("/");
    if (parts.length < 3) return 0;
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("-v(\\d+)(-|$)").matcher(parts[1]);
    return m.find() ? Integer.parseInt(m.group(1)) : 0;
  }

  /** names of the attrs framework-res.apk defines (Debian's is API 29: newer ones such as android:lStar are missing) */
  static Set<String> frameworkAttrs(String aapt, String fw) throws Exception {
    Process pr = new ProcessBuilder(aapt, "dump", "resources", fw).redirectErrorStream(true).start();
    Set<String> s = new HashSet<>();
    try (BufferedReader r = new BufferedReader(new InputStreamReader(pr.getInputStream(), StandardCharsets.UTF_8))) {
      for (String l; (l = r.readLine()) != null; ) {
        // The attribute name follows the 14 characters of " android:attr/" and is cut at the first
        // character that is not a letter, digit or underscore.
        int i = l.indexOf(" android:attr/");
        if (l.contains("spec resource") && i > 0) s.add(l.substring(i + 14).replaceAll("[^A-Za-z0-9_].*", ""));
      }
    }
    // An empty set is rejected too, since sanitize would then remove every android: attribute.
    if (pr.waitFor() != 0 || s.isEmpty()) throw new IllegalStateException("cannot list the attrs of " + fw);
    return s;
  }

  /** rewrites what aapt v1 rejects in AAR resources (aapt2 syntax; android: attrs newer than framework-res.apk) */
  static String sanitize(String x) {
    // aapt2's short <id name="x"/> becomes the <item name="x" type="id"/> form aapt v1 reads.
    x = x.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>");
    // format is removed from android: attr references in either attribute order, as these reuse
    // the framework's definition.
    x = x.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
    x = x.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
    // Three forms name an android: attribute: a styleable reference, a style item and an inline
    // attribute with its leading whitespace; each is kept only if frameworkAttrs holds the name,
    // else removed whole.
    java.util.regex.Matcher m = java.util.regex.Pattern.compile(
        "<attr\\s+name=\"android:(\\w+)\"\\s*/>|<item\\s+name=\"android:(\\w+)\"\\s*>[^<]*</item>|\\s+android:(\\w+)=\"[^\"]*\"").matcher(x);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      String attr = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
      // quoteReplacement keeps any $ or backslash in the kept text literal.
      m.appendReplacement(sb, frameworkAttrs.contains(attr) ? java.util.regex.Matcher.quoteReplacement(m.group()) : "");
    }
    m.appendTail(sb);
    return sb.toString();
  }

  /**
   * R.java for each library package, as the Android Gradle plugin makes them: the symbols of the AAR's own R.txt,
   * with the ids aapt gave the merged resources (R.txt of the app); styleable arrays re-sorted by final id.
   */
  static void writeLibraryRs(Path appRTxt, Map<String, Path> libR, Path gen) throws IOException {
    // From lines of the form "int type name value", e.g. "int attr foo V" maps "attr foo" to V;
    // int[] lines are skipped.
    Map<String, String> ids = new HashMap<>();
    for (String l : Files.readAllLines(appRTxt)) {
      String[] f = l.split(" ", 4);
      if (f.length == 4 && f[0].equals("int")) ids.put(f[1] + " " + f[2], f[3]);
    }
    for (Map.Entry<String, Path> e : libR.entrySet()) {
      Map<String, List<String>> fields = new TreeMap<>();
      Map<String, String[]> arrays = new LinkedHashMap<>();
      Map<String, List<String[]>> children = new HashMap<>();
      List<String> lines = Files.readAllLines(e.getValue());
      for (String l : lines) {
        String[] f = l.split(" ", 4);
        if (f.length < 4) continue;
        // The first pass collects the arrays; split with -1 keeps empty elements so indexes line
        // up, and "{ }" yields one empty element.
        if (f[0].equals("int[]")) arrays.put(f[2], f[3].replaceAll("[{}\\s]", "").split(",", -1));
      }
      for (String l : lines) {
        String[] f = l.split(" ", 4);
        if (f.length < 4 || !f[0].equals("int")) continue;
        if (f[1].equals("styleable")) {
          String parent = null;
          // The longest matching array name wins, so Foo_Bar_baz goes to Foo_Bar, not Foo, when
          // both arrays exist.
          for (String arr : arrays.keySet()) if (f[2].startsWith(arr + "_") && (parent == null || arr.length() > parent.length())) parent = arr;
          if (parent != null) { children.computeIfAbsent(parent, k -> new ArrayList<>()).add(new String[] {f[2], f[3]}); continue; }
        }
        // Fields take aapt's merged id for the same type and name, else keep the library's own
        // value.
        String v = ids.getOrDefault(f[1] + " " + f[2], f[3]);
        fields.computeIfAbsent(f[1], k -> new ArrayList<>()).add("    public static int " + f[2] + " = " + v + ";");
      }
      for (Map.Entry<String, String[]> arr : arrays.entrySet()) {
        String[] placeholder = arr.getValue();
        List<String[]> kids = children.getOrDefault(arr.getKey(), List.of());
        List<long[]> sorted = new ArrayList<>(); // {final id, child number}
        for (int i = 0; i < kids.size(); i++) {
          String[] k = kids.get(i);
          int idx = Integer.parseInt(k[1]);
          String attr = k[0].substring(arr.getKey().length() + 1);
          // A child's id is the array's own element at its index when non-zero, else the merged
          // attr id, else 0.
          String id = idx < placeholder.length && !placeholder[idx].isEmpty() && Long.decode(placeholder[idx]) != 0
              ? placeholder[idx] : ids.getOrDefault("attr " + attr, "0");
          sorted.add(new long[] {Long.decode(id), i});
        }
        // The array is emitted in ascending id order and each child index becomes its position
        // there; List.sort is stable, so equal ids keep their order.
        sorted.sort(Comparator.comparingLong(x -> x[0]));
        List<String> vals = new ArrayList<>();
        List<String> f = fields.computeIfAbsent("styleable", k -> new ArrayList<>());
        for (int i = 0; i < sorted.size(); i++) {
          vals.add("0x" + Long.toHexString(sorted.get(i)[0]));
          // e.g. child 0 with id 0x30 and child 1 with 0x10 give the array { 0x10, 0x30 }, child 1
          // = 0 and child 0 = 1.
          f.add("    public static int " + kids.get((int) sorted.get(i)[1])[0] + " = " + i + ";");
        }
        f.add("    public static int[] " + arr.getKey() + " = { " + String.join(", ", vals) + " };");
      }
      // fields is a TreeMap, so the inner classes come out sorted by resource type.
      StringBuilder sb = new StringBuilder("/* generated by tools/AndroidPrep.java from the AAR's R.txt */\npackage " + e.getKey() + ";\n\npublic final class R {\n");
      for (Map.Entry<String, List<String>> t : fields.entrySet()) {
        sb.append("  public static final class ").append(t.getKey()).append(" {\n");
        for (String s : t.getValue()) sb.append(s).append('\n');
        sb.append("  }\n");
      }
      Path f = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, sb.append("}\n").toString());
    }
  }

  /** drops tools:* attributes (the app manifest need not declare that namespace) */
  static Element stripTools(Element e) {
    NamedNodeMap at = e.getAttributes();
    // The loop runs backwards because removing an attribute shifts the later indexes of the live
    // map.
    for (int i = at.getLength() - 1; i >= 0; i--) if (at.item(i).getNodeName().startsWith("tools:")) e.removeAttribute(at.item(i).getNodeName());
    NodeList c = e.getChildNodes();
    // Recursion also strips tools: attributes from nested elements such as intent filters.
    for (int i = 0; i < c.getLength(); i++) if (c.item(i) instanceof Element) stripTools((Element) c.item(i));
    return e;
  }

  static List<Path> readList(Path f) throws IOException {
    List<Path> r = new ArrayList<>();
    if (!Files.exists(f)) return r;
    // A missing file gives an empty list; blank parts between separators are ignored.
    for (String s : Files.readString(f).trim().split(File.pathSeparator)) if (!s.isBlank()) r.add(Paths.get(s.trim()));
    return r;
  }

  static Document parse(Path p) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // The parser is not namespace-aware, so attributes are read by prefixed names such as
    // android:name.
    return f.newDocumentBuilder().parse(p.toFile());
  }

  static int indexOf(byte[] h, byte[] n) {
    // Returns the first index of n in h, -1 if absent.
    outer:
    for (int i = 0; i <= h.length - n.length; i++) {
      for (int j = 0; j < n.length; j++) if (h[i + j] != n[j]) continue outer;
      return i;
    }
    return -1;
  }

  static String hash(List<Path> m, List<Path> all, Path manifest, Path res, String args) throws Exception {
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    md.update((m + "|" + all + "|" + args).getBytes(StandardCharsets.UTF_8));
    // Manifest and tool file contents are hashed, but AARs only by their paths in the lists.
    List<Path> files = new ArrayList<>(List.of(manifest, Paths.get(a.get("tool"))));
    // Sorted so the walk order, and thus the hash, stays the same between runs.
    if (Files.isDirectory(res)) try (var s = Files.walk(res)) { s.filter(Files::isRegularFile).sorted().forEach(files::add); }
    for (Path f : files) { md.update(f.toString().getBytes(StandardCharsets.UTF_8)); md.update(Files.readAllBytes(f)); }
    return HexFormat.of().formatHex(md.digest());
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    // Reverse order deletes files before the directories that hold them.
    try (var s = Files.walk(p)) { s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete()); }
  }
}
