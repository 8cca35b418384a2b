/*
 * Prepares Android library archives for a Maven build that has no Android plugin. main unpacks
 * each archive, spreads its jars over the class directories and copies its resources through
 * filterResDir and rewriteXml. It then drives aapt and writes or patches the R classes, and
 * finally scans the library bytecode for R field references. The steps share static state: main
 * sets base and target first, the filters count dropped directories and rewritten files, and
 * rewriteXml records in droppedStyleableAttrs every styleable that lost an android attribute. Step
 * 5 reads that map only after aapt has run, so all filtering must finish before any R class is
 * written. Every error goes through fail, which ends the JVM with exit code 1 so the build step
 * fails.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin (JDK single-file source launch, no extra tools needed).
 *
 * Input: the AARs that maven-dependency-plugin:copy-dependencies put into
 *   target/aars/main (compile+runtime scope) and target/aars/test (test scope).
 * It
 *   1. unzips every AAR into target/aars/unpacked/NAME/,
 *   2. extracts classes.jar and libs/*.jar of main AARs into target/classes and of test
 *      AARs into target/test-classes, so that kotlinc, javac and surefire see them,
 *   3. copies each main AAR's res/ into target/aar-res/NAME/, rewriting what aapt v1 with an
 *      API 29 framework cannot read (see Filter below),
 *   4. runs Debian's aapt once: R.java for the app package and, via --extra-packages, for every
 *      AAR package (read from each AAR's AndroidManifest.xml) into target/generated-sources/r,
 *      plus target/resources.ap_ (resources.arsc + compiled XML + binary manifest) and R.txt,
 *   5. re-adds the styleable index fields that disappeared with the dropped android:* attrs
 *      (as aliases of the app-namespace twin, e.g. ColorStateListItem_android_lStar),
 *   6. checks that every R field referenced by the AAR bytecode exists in the generated R
 *      classes (a missing one would be a NoSuchFieldError at run time) and fails otherwise.
 *
 * Usage: java [-Daar.rClasses=rtxt|extra-packages] [-Daar.manifest=FILE] AarResources.java BASEDIR TARGETDIR FRAMEWORK_APK [AAPT]
 */
public class AarResources {
  /** Highest API level whose resources aapt can resolve against the framework apk. */
  static final int FRAMEWORK_API = Integer.getInteger("framework.api", 29);

  /**
   * Absolute project and build directories, set at the start of main before any helper runs; every
   * output path is resolved against target.
   */
  static Path base, target;
  /**
   * Filled by rewriteXml while main AARs are filtered and read in step 5; the sorted map and the
   * TreeSets created in rewriteXml keep alias output in the same order on every run, e.g.
   * {ColorStateListItem=[lStar]}.
   */
  static final Map<String, Set<String>> droppedStyleableAttrs = new TreeMap<>(); // styleable -> android attr names
  /**
   * Only feed the summary line; they add up over all AARs of one run.
   */
  static int droppedDirs = 0, rewrittenFiles = 0;

  public static void main(String[] args) throws Exception {
    // Fewer than three arguments ends with an ArrayIndexOutOfBoundsException before any file is
    // touched.
    base = Paths.get(args[0]).toAbsolutePath();
    target = Paths.get(args[1]).toAbsolutePath();
    Path framework = Paths.get(args[2]);
    // Without a fourth argument, aapt is looked up on the PATH by ProcessBuilder.
    String aapt = args.length > 3 ? args[3] : "aapt";
    // Checked before anything is deleted, so a missing framework apk leaves the previous outputs
    // in place.
    if (!Files.isRegularFile(framework)) {
      fail("framework apk " + framework + " missing: apt-get install -y aapt android-framework-res");
    }
    Path appManifest = Paths.get(System.getProperty("aar.manifest", base.resolve("src/main/AndroidManifest.xml").toString()));
    if (!Files.isRegularFile(appManifest)) fail("no app manifest at " + appManifest + " (-Daar.manifest=...)");
    Path appRes = base.resolve("src/main/res");
    if (Files.isDirectory(appRes.resolve("navigation"))) {
      fail("aapt v1 has no 'navigation' resource type: put navigation graphs in res/xml/ "
          + "and reference them as @xml/NAME (R.xml.NAME)");
    }
    // The app package is excluded from the AAR package list below, because aapt writes its R.java
    // anyway.
    String appPackage = manifestPackage(Files.readString(appManifest));

    Path unpacked = target.resolve("aars/unpacked");
    Path aarRes = target.resolve("aar-res");
    // Cleared on every run so that resources of a dependency removed from the build never reach
    // aapt.
    deleteTree(aarRes);
    Files.createDirectories(aarRes);

    List<String> extraPackages = new ArrayList<>();
    // Several AARs can share one package, so each package keeps a list of R.txt files in the order
    // found.
    Map<String, List<Path>> rTxtByPackage = new LinkedHashMap<>();
    List<Path> resDirs = new ArrayList<>();
    // main runs before test, and only main AARs contribute resources, packages and R.txt files.
    for (String scope : List.of("main", "test")) {
      Path dir = target.resolve("aars").resolve(scope);
      if (!Files.isDirectory(dir)) continue;
      Path classesOut = target.resolve(scope.equals("main") ? "classes" : "test-classes");
      Files.createDirectories(classesOut);
      List<Path> aars;
      try (Stream<Path> s = Files.list(dir)) {
        // Sorting fixes the order, which matters because extraction overwrites: when two archives
        // hold the same class, the one sorted last wins.
        aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
      }
      for (Path aar : aars) {
        // Only a trailing .aar is cut, e.g. core-1.9.0.aar becomes the directory name core-1.9.0.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path out = unpacked.resolve(name);
        // Each AAR is unpacked into an empty directory, so files that a newer version no longer
        // ships do not linger.
        deleteTree(out);
        unzip(aar, out);
        // 2. classes
        List<Path> jars = new ArrayList<>();
        if (Files.isRegularFile(out.resolve("classes.jar"))) jars.add(out.resolve("classes.jar"));
        if (Files.isDirectory(out.resolve("libs"))) {
          try (Stream<Path> s = Files.list(out.resolve("libs"))) {
            s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
          }
        }
        for (Path jar : jars) unzipClasses(jar, classesOut);
        // Test AARs stop here: they provide classes only.
        if (!scope.equals("main")) continue;
        // 3. resources + package names
        String pkg = manifestPackage(Files.readString(out.resolve("AndroidManifest.xml")));
        // Keeps the first occurrence only, so a package shared by several AARs reaches
        // --extra-packages once.
        if (!pkg.equals(appPackage) && !extraPackages.contains(pkg)) extraPackages.add(pkg);
        // Only AARs that ship an R.txt get their own R class in the default rtxt mode.
        if (!pkg.equals(appPackage) && Files.isRegularFile(out.resolve("R.txt"))) {
          rTxtByPackage.computeIfAbsent(pkg, k -> new ArrayList<>()).add(out.resolve("R.txt"));
        }
        Path res = out.resolve("res");
        if (Files.isDirectory(res)) {
          Path dst = aarRes.resolve(name);
          // Dirs are added in AAR sort order, which becomes their order of -S arguments below.
          filterResDir(res, dst);
          resDirs.add(dst);
        }
      }
    }
    System.out.printf("[aar] %d AAR packages, %d res dirs; dropped %d resource dirs above API %d, rewrote %d files%n",
        extraPackages.size(), resDirs.size(), droppedDirs, FRAMEWORK_API, rewrittenFiles);

    // 4. aapt
    Path gen = target.resolve("generated-sources/r");
    // Cleared so that R.java files of packages no longer present are not compiled.
    deleteTree(gen);
    Files.createDirectories(gen);
    // -J receives the R.java sources, -F the packaged resources, and --output-text-symbols puts
    // R.txt into target, where step 5b reads it.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", appManifest.toString(),
        "-I", framework.toString(),
        "-J", gen.toString(),
        "-F", target.resolve("resources.ap_").toString(),
        "--output-text-symbols", target.toString()));
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); } // first -S wins
    // Library resource dirs follow in AAR sort order.
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    // Assets are added only when the app has an assets directory.
    if (Files.isDirectory(base.resolve("src/main/assets"))) {
      cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString());
    }
    if (EXTRA_PACKAGES) {
      cmd.add("--extra-packages");
      cmd.add(String.join(":", extraPackages));
    } else if (!APP_EXTRA_PACKAGES.isEmpty()) {
      // packages of the app's own code that read the app's resources through an R of their own
      cmd.add("--extra-packages");
      cmd.add(APP_EXTRA_PACKAGES);
    }
    // Saved with shell line continuations so the exact command can be rerun by hand; the failure
    // message points there.
    Files.writeString(target.resolve("aapt-command.txt"), String.join(" \\\n  ", cmd) + "\n");
    // stderr is merged into stdout and read to the end before waitFor, so aapt cannot stall on a
    // full output pipe.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    // The log is written even when aapt fails.
    Files.writeString(target.resolve("aapt.log"), log);
    if (!log.isBlank()) System.out.print(log);
    if (rc != 0) fail("aapt failed (exit " + rc + "), command in target/aapt-command.txt");

    // Example shape: androidx.core -> styleable -> {ColorStateListItem_lStar, ...}.
    Map<String, Map<String, Set<String>>> rFields; // package -> R inner class -> field names
    if (EXTRA_PACKAGES) {
      // 5a. aapt wrote one R.java per package, all with the same fields: re-add the styleable
      //     indexes of dropped android:* attrs as aliases of their app-namespace twin
      rFields = new HashMap<>();
      // Read once from the app's R.java and put under every package, so names added to this one
      // map apply to all packages in step 6.
      Map<String, Set<String>> fields = readRJava(gen.resolve(appPackage.replace('.', '/')).resolve("R.java"));
      int aliases = 0;
      // The app package comes first, followed by the AAR packages in discovery order.
      for (String pkg : concat(appPackage, extraPackages)) {
        Path r = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        String src = Files.readString(r);
        StringBuilder add = new StringBuilder();
        for (Map.Entry<String, Set<String>> e : droppedStyleableAttrs.entrySet()) {
          for (String attr : e.getValue()) {
            // E.g. styleable ColorStateListItem and attr lStar give missing
            // ColorStateListItem_android_lStar and twin ColorStateListItem_lStar.
            String missing = e.getKey() + "_android_" + attr, twin = e.getKey() + "_" + attr;
            // No alias is written when aapt already produced the field or when there is no twin to
            // copy; in the latter case step 6 reports any use of it.
            if (fields.get("styleable").contains(missing) || !fields.get("styleable").contains(twin)) continue;
            // The leading space stops a longer name ending in the twin, such as
            // XColorStateListItem_lStar, from matching; \w+ takes the literal value as written.
            Matcher tv = Pattern.compile(" " + twin + " = (\\w+);").matcher(src);
            if (!tv.find()) fail("no value for " + twin + " in " + r);
            add.append("        /** no android:" + attr + " in the API " + FRAMEWORK_API
                + " framework: alias of the app-namespace twin */\n")
               .append("        public static final int ").append(missing).append(" = ").append(tv.group(1)).append(";\n");
            aliases++;
          }
        }
        if (add.length() > 0) {
          // Aliases are inserted right after the line that opens the styleable class, so they land
          // inside it.
          int i = src.indexOf("public static final class styleable {");
          int j = src.indexOf('\n', i) + 1;
          Files.writeString(r, src.substring(0, j) + add + src.substring(j));
        }
        // Every package maps to the same Set objects.
        rFields.put(pkg, fields);
      }
      // Added only after all files are patched: if added inside the loop, the check at the top
      // would treat the alias as present and skip it for every later package.
      droppedStyleableAttrs.forEach((styleable, attrs) ->
          attrs.forEach(a -> fields.get("styleable").add(styleable + "_android_" + a)));
      // The count adds one for the app package itself.
      System.out.printf("[aar] aapt wrote R.java for %d packages (--extra-packages), %d styleable aliases %s%n",
          extraPackages.size() + 1, aliases, droppedStyleableAttrs);
    } else {
      // 5b. like the Android Gradle plugin: aapt writes the app's R.java and the merged R.txt; each
      //     library package gets an R class with the symbols of its own R.txt, valued from the merged table
      rFields = writeLibraryRClasses(gen, target.resolve("R.txt"), rTxtByPackage);
      rFields.put(appPackage, readRJava(gen.resolve(appPackage.replace('.', '/')).resolve("R.java")));
    }

    // 6. every R field that AAR bytecode references must exist
    checkRReferences(target.resolve("classes"), rFields);
  }

  /** -Daar.rClasses=extra-packages: aapt --extra-packages (R.java with all ~9000 fields for each
   *  of ~80 packages: 215 MB of source, +20 s aapt, +20 s javac); default: per-library R from R.txt. */
  static final String APP_EXTRA_PACKAGES = System.getProperty("aar.appPackages", "");
  /**
   * Any value other than exactly extra-packages, including the default rtxt, selects the R.txt
   * route. Both properties are read when the class loads, so they must be given on the java
   * command line.
   */
  static final boolean EXTRA_PACKAGES = "extra-packages".equals(System.getProperty("aar.rClasses", "rtxt"));

  /**
   * Returns a new list with first at index 0; rest is not modified.
   */
  static List<String> concat(String first, List<String> rest) {
    List<String> l = new ArrayList<>();
    l.add(first);
    l.addAll(rest);
    return l;
  }

  /**
   * Scans line by line and files each field under the nearest class header above it; lines before
   * any class header are ignored.
   */
  static Map<String, Set<String>> readRJava(Path r) throws IOException {
    Map<String, Set<String>> fields = new HashMap<>();
    Pattern cls = Pattern.compile("^\\s*public static final class (\\w+) \\{");
    // Matches plain ints and int[] arrays, with or without final, e.g. "public static final int[]
    // Foo = {".
    Pattern fld = Pattern.compile("^\\s*public static (?:final )?int(?:\\[\\])? (\\w+)\\s*=");
    String inner = null;
    try (BufferedReader br = Files.newBufferedReader(r)) {
      for (String line; (line = br.readLine()) != null; ) {
        Matcher m = cls.matcher(line);
        if (m.find()) { inner = m.group(1); continue; }
        m = fld.matcher(line);
        if (m.find() && inner != null) fields.computeIfAbsent(inner, k -> new HashSet<>()).add(m.group(1));
      }
    }
    // Guarantees a styleable entry, so step 5 can call fields.get("styleable") even for an R class
    // without styleables.
    fields.computeIfAbsent("styleable", k -> new HashSet<>());
    return fields;
  }

  /**
   * Example line: "int id button 0x7f080010" gives int, id, button, 0x7f080010; for int[] the last
   * group is the whole braced list.
   */
  static final Pattern RTXT_LINE = Pattern.compile("^(int(?:\\[\\])?) (\\w+) (\\w+) (.*)$");

  /** R.txt: "int TYPE NAME VALUE" or "int[] styleable NAME { v, ... }" -> TYPE/NAME -> [javaType, value] */
  static Map<String, String[]> readRTxt(Path rtxt) throws IOException {
    // Keeps file order; a repeated TYPE/NAME keeps its last value; lines that do not match, such
    // as blank ones, are skipped.
    Map<String, String[]> m = new LinkedHashMap<>();
    for (String line : Files.readAllLines(rtxt)) {
      Matcher x = RTXT_LINE.matcher(line.trim());
      if (x.matches()) m.put(x.group(2) + "/" + x.group(3), new String[] {x.group(1), x.group(4).trim()});
    }
    return m;
  }

  /**
   * Writes one R class per library package that holds that library's own symbol names. The values
   * come from the merged R.txt, so they agree with the ids in resources.ap_. Returns the field
   * names per package and type for step 6.
   */
  static Map<String, Map<String, Set<String>>> writeLibraryRClasses(Path gen, Path mergedRTxt,
      Map<String, List<Path>> rTxtByPackage) throws IOException {
    Map<String, String[]> merged = readRTxt(mergedRTxt);
    Map<String, Map<String, Set<String>>> result = new HashMap<>();
    int fields = 0, aliases = 0, skipped = 0;
    for (Map.Entry<String, List<Path>> e : rTxtByPackage.entrySet()) {
      String pkg = e.getKey();
      // The sorted maps give stable output, and a name listed by several R.txt files of one
      // package collapses to one declaration.
      Map<String, TreeMap<String, String>> byType = new TreeMap<>(); // type -> name -> declaration
      for (Path rtxt : e.getValue()) {
        for (String key : readRTxt(rtxt).keySet()) {
          String type = key.substring(0, key.indexOf('/')), name = key.substring(key.indexOf('/') + 1);
          String[] v = merged.get(key);
          String decl;
          if (v != null) {
            // The braced list from R.txt is used verbatim, which is also a valid Java array
            // initializer.
            decl = v[0].equals("int[]")
                ? "public static final int[] " + name + " = " + v[1] + ";"
                : "public static final int " + name + " = " + v[1] + ";";
          } else {
            // E.g. Foo_android_lStar gives Foo and lStar, and its value is taken from
            // styleable/Foo_lStar in the merged table.
            Matcher a = Pattern.compile("^(\\w+)_android_(\\w+)$").matcher(name);
            String[] twin = a.matches() && type.equals("styleable")
                ? merged.get("styleable/" + a.group(1) + "_" + a.group(2)) : null;
            // Symbols missing from the merged table are left out; if library code uses one, step 6
            // reports it.
            if (twin == null) { skipped++; continue; } // not in the merged table (newer dep dropped it)
            decl = "public static final int " + name + " = " + twin[1]
                + "; // no android:" + a.group(2) + " in the API " + FRAMEWORK_API + " framework: alias";
            aliases++;
          }
          byType.computeIfAbsent(type, k -> new TreeMap<>()).put(name, decl);
        }
      }
      StringBuilder src = new StringBuilder("/* generated by src/build/AarResources.java from R.txt */\n")
          .append("package ").append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
      Map<String, Set<String>> names = new HashMap<>();
      for (Map.Entry<String, TreeMap<String, String>> t : byType.entrySet()) {
        src.append("  public static final class ").append(t.getKey()).append(" {\n    private ")
           .append(t.getKey()).append("() {}\n");
        for (String d : t.getValue().values()) { src.append("    ").append(d).append('\n'); fields++; }
        src.append("  }\n");
        // The names written here become the field sets that step 6 checks.
        names.put(t.getKey(), new HashSet<>(t.getValue().keySet()));
      }
      src.append("}\n");
      // Placed under the package's directory path in gen, next to the R.java that aapt wrote for
      // the app.
      Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, src);
      result.put(pkg, names);
    }
    System.out.printf("[aar] R classes for %d library packages from their R.txt: %d fields, %d styleable aliases,"
        + " %d symbols absent from the merged table skipped%n", rTxtByPackage.size(), fields, aliases, skipped);
    return result;
  }

  // ---------------------------------------------------------------- resource filtering
  static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)$");

  /**
   * What aapt v1 (Android 10 build tools, framework-res API 29) cannot read in current AARs,
   * and the least intrusive rewrite for each:
   *  - res dirs qualified -v30 and above (values-v31, color-v31: @android:color/system_*,
   *    android:windowSplashScreen*, ...): dropped; nothing referenced by library code lives only there
   *    (checked in step 6);
   *  - <attr name="android:X"/> inside declare-styleable for framework attrs newer than API 29
   *    (android:lStar in androidx.core): dropped, index field re-added as alias in step 5;
   *  - <attr format="..." name="android:X"/> (constraintlayout): aapt v1 refuses to redefine the
   *    format of a framework attr: format removed;
   *  - <id name="X"/> short form (activity, lifecycle, savedstate): written as <item type="id" name="X"/>;
   *  - <dimen name="X">30%</dimen> (material): fractions only allowed as <item type="dimen">;
   *  - forward references @id/X to ids declared later in the same file (material layouts):
   *    written as @+id/X.
   */
  static final Set<String> NEWER_FRAMEWORK_ATTRS = Set.of("lStar");

  /**
   * Only subdirectories of res are copied; a loose file at the top of res is ignored.
   */
  static void filterResDir(Path res, Path dst) throws IOException {
    List<Path> dirs;
    try (Stream<Path> s = Files.list(res)) {
      dirs = s.filter(Files::isDirectory).sorted().collect(Collectors.toList());
    }
    for (Path d : dirs) {
      String dn = d.getFileName().toString();
      Matcher m = VERSION_QUALIFIER.matcher(dn);
      // The qualifier must end the name: values-v31 (31 > 29) is dropped, while values-night-v29
      // and drawable-v24 are kept.
      if (m.find() && Integer.parseInt(m.group(1)) > FRAMEWORK_API) {
        droppedDirs++;
        continue;
      }
      Path out = dst.resolve(dn);
      Files.createDirectories(out);
      try (Stream<Path> s = Files.list(d)) {
        for (Path f : (Iterable<Path>) s.sorted()::iterator) {
          Path of = out.resolve(f.getFileName().toString());
          if (f.toString().endsWith(".xml")) {
            String in = Files.readString(f);
            // Every values* directory, including values-night, gets the values rewrites; every
            // other directory gets the @id rewrite.
            String x = rewriteXml(in, dn.startsWith("values"));
            // Counts a file only if some rewrite changed it.
            if (!x.equals(in)) rewrittenFiles++;
            Files.writeString(of, x);
          } else {
            // Non-XML files such as PNGs are copied byte for byte.
            Files.copy(f, of, StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
    }
  }

  /**
   * The lazy body with DOTALL stops at the first closing tag; group 2 is the styleable name and
   * group 3 its body.
   */
  static final Pattern DECLARE_STYLEABLE =
      Pattern.compile("(<declare-styleable name=\"([^\"]+)\"[^>]*>)(.*?)</declare-styleable>", Pattern.DOTALL);

  static String rewriteXml(String s, boolean values) {
    if (values) {
      // drop framework attrs newer than the framework apk from declare-styleables, remember them
      Matcher ds = DECLARE_STYLEABLE.matcher(s);
      StringBuilder sb = new StringBuilder();
      while (ds.find()) {
        String body = ds.group(3);
        for (String a : NEWER_FRAMEWORK_ATTRS) {
          // Matches only when name is the first attribute and the tag is self-closed, e.g. <attr
          // name="android:lStar"/>.
          Pattern p = Pattern.compile("<attr name=\"android:" + a + "\"[^>]*/>");
          if (p.matcher(body).find()) {
            // Records the styleable so that step 5 can alias its index field.
            droppedStyleableAttrs.computeIfAbsent(ds.group(2), k -> new TreeSet<>()).add(a);
            body = p.matcher(body).replaceAll("");
          }
        }
        // quoteReplacement keeps any $ or backslash in the body from being read as a group
        // reference.
        ds.appendReplacement(sb, Matcher.quoteReplacement(ds.group(1) + body + "</declare-styleable>"));
      }
      ds.appendTail(sb);
      s = sb.toString();
      // Both attribute orders are handled, and only android: names are affected, e.g. <attr
      // format="color" name="android:textColor"/> becomes <attr name="android:textColor"/>.
      s = s.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]*)\"", "<attr name=\"$1\"");
      s = s.replaceAll("<attr name=\"(android:[^\"]*)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
      // E.g. <id name="view_tree_owner"/> becomes <item type="id" name="view_tree_owner"/>.
      s = s.replaceAll("<id name=\"([^\"]*)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
      // E.g. <dimen name="x">30%</dimen> becomes <item name="x" type="dimen">30%</item>; dimens
      // without % are left alone.
      s = s.replaceAll("<dimen name=\"([^\"]*)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
    } else {
      // Affects every double-quoted value starting with @id/, including ids declared earlier;
      // @android:id/ does not match.
      s = s.replace("=\"@id/", "=\"@+id/");
    }
    return s;
  }

  // ---------------------------------------------------------------- R reference check
  static void checkRReferences(Path classes, Map<String, Map<String, Set<String>>> byPackage)
      throws IOException {
    // Keys use the internal class name found in bytecode, e.g. androidx/core/R$styleable.
    Map<String, Set<String>> rFields = new HashMap<>(); // "pkg/R$type" -> names
    byPackage.forEach((pkg, types) -> types.forEach((t, names) ->
        rFields.put(pkg.replace('.', '/') + "/R$" + t, names)));
    List<String> missing = new ArrayList<>();
    int[] refs = {0};
    // Only the main class directory is walked, which holds the extracted main AAR classes.
    try (Stream<Path> s = Files.walk(classes)) {
      for (Path c : (Iterable<Path>) s.filter(f -> f.toString().endsWith(".class"))::iterator) {
        String rel = classes.relativize(c).toString();
        // R classes themselves are skipped, e.g. androidx/core/R$styleable.class; the pattern
        // needs a package directory.
        if (rel.matches(".*/R(\\$\\w+)?\\.class")) continue;
        for (String[] ref : rFieldRefs(Files.readAllBytes(c))) {
          refs[0]++;
          // A null set means no R class was generated for that package and type, so every field
          // referenced there counts as missing.
          Set<String> have = rFields.get(ref[0]);
          if (have == null || !have.contains(ref[1])) missing.add(ref[0] + "." + ref[1] + " (used by " + rel + ")");
        }
      }
    }
    System.out.printf("[aar] checked %d R field references in library classes: %d missing%n", refs[0], missing.size());
    if (!missing.isEmpty()) {
      // Repeats are removed and at most 50 are printed before the build fails.
      missing.stream().distinct().limit(50).forEach(x -> System.out.println("  missing " + x));
      fail("library bytecode references R fields that the filtered resources no longer define");
    }
  }

  /** Fieldrefs of a class file whose owner is some .../R$type. */
  static List<String[]> rFieldRefs(byte[] b) {
    List<String[]> out = new ArrayList<>();
    int n = u2(b, 8), i = 10;
    Object[] cp = new Object[n];
    int[][] refs = new int[n][];
    for (int k = 1; k < n; k++) {
      int tag = b[i] & 0xff;
      switch (tag) {
        // Utf8 entries are length-prefixed; names made of ASCII characters decode the same under
        // UTF-8.
        case 1: { int len = u2(b, i + 1); cp[k] = new String(b, i + 3, len, StandardCharsets.UTF_8); i += 3 + len; break; }
        case 3: case 4: i += 5; break;
        // Long and Double take two pool slots, hence the extra k++.
        case 5: case 6: i += 9; k++; break;
        // A Class entry keeps the index of its name as an Integer.
        case 7: cp[k] = u2(b, i + 1); i += 3; break;
        case 8: case 16: case 19: case 20: i += 3; break;
        // A Fieldref entry keeps its class index and its name-and-type index.
        case 9: refs[k] = new int[] {u2(b, i + 1), u2(b, i + 3)}; i += 5; break;
        // A NameAndType entry (tag 12) is what the field name is read from; method refs are stored
        // in the same form.
        case 10: case 11: case 12: cp[k] = new int[] {u2(b, i + 1), u2(b, i + 3)}; i += 5; break;
        case 15: i += 4; break;
        case 17: case 18: i += 5; break;
        default: throw new IllegalStateException("bad constant pool tag " + tag);
      }
    }
    // A second pass is needed because a Fieldref can point to entries that come later in the pool.
    for (int k = 1; k < n; k++) {
      if (refs[k] == null) continue;
      // Follows Fieldref to Class to Utf8, giving an owner such as androidx/core/R$styleable.
      String owner = (String) cp[(Integer) cp[refs[k][0]]];
      if (!owner.matches(".*/R\\$\\w+")) continue;
      int[] nt = (int[]) cp[refs[k][1]];
      // The first index of the NameAndType entry is the field name.
      out.add(new String[] {owner, (String) cp[nt[0]]});
    }
    return out;
  }

  /**
   * Unsigned big-endian 16-bit read, e.g. bytes 0x01 0x2C give 300.
   */
  static int u2(byte[] b, int i) { return ((b[i] & 0xff) << 8) | (b[i + 1] & 0xff); }

  // ---------------------------------------------------------------- helpers
  static final Pattern PACKAGE = Pattern.compile("<manifest[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL);

  /**
   * The pattern can cross newlines, and \s stops an attribute such as xpackage from matching; fail
   * exits before group(1) is read without a match.
   */
  static String manifestPackage(String manifest) {
    Matcher m = PACKAGE.matcher(manifest);
    if (!m.find()) fail("no package attribute in manifest");
    return m.group(1);
  }

  static void unzip(Path zip, Path out) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        // An entry name that normalizes to a path outside out, e.g. ../x, aborts the unpacking
        // with an IOException.
        Path p = out.resolve(e.getName()).normalize();
        if (!p.startsWith(out)) throw new IOException("bad entry " + e.getName());
        if (e.isDirectory()) { Files.createDirectories(p); continue; }
        // Parent directories are created per file because an archive need not list its directory
        // entries.
        Files.createDirectories(p.getParent());
        Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /** Extracts a jar into a class directory, skipping its manifest and signature files. */
  static void unzipClasses(Path jar, Path out) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        String n = e.getName();
        // Every jar has a manifest and may have signature files under the same names, so they
        // would overwrite each other in one directory; other META-INF files are kept.
        if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
        Path p = out.resolve(n).normalize();
        if (!p.startsWith(out)) throw new IOException("bad entry " + n);
        Files.createDirectories(p.getParent());
        Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /**
   * Deletes children before their parents by walking in reverse path order; a missing path is a
   * no-op.
   */
  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path x : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(x);
    }
  }

  /**
   * Exits with status 1, so no code after a call to fail ever runs.
   */
  static void fail(String msg) {
    System.err.println("[aar] ERROR: " + msg);
    System.exit(1);
  }
}
