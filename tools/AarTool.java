/*
 * Turns Maven's AAR lists into compile inputs: main reads both lists, then unpack caches each AAR
 * under target/aar and copyClasses unzips its jars into a classes folder, while res folders and
 * library packages are gathered for one aapt run. aapt runs only after every main AAR is handled,
 * since it needs all of them at once, and the properties file comes last because it points at
 * aapt's output.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin) before compile, as a single-file program.
 * Maven puts no AAR on a class path, so this unpacks every AAR listed by
 * dependency:build-classpath: its classes.jar and libs/*.jar go into target/classes (test-only
 * AARs into target/test-classes), its res/ is handed to aapt, which generates R for the app and
 * the libraries and packs the resource APK; last, it writes Robolectric's test_config.properties.
 * Arguments: project dir, build dir, framework-res.apk.
 */
public class AarTool {
    /**
     * Must match the package in the app manifest, since the Manifest.java path deleted after aapt
     * is built from this constant.
     */
    static final String APP_PACKAGE = "ru.taltalio.altair";
    /** Packages whose R classes are project files (src/main/java/me/dm7/...). */
    static final Set<String> OWN_R = new HashSet<>(Arrays.asList(APP_PACKAGE,
            "me.dm7.barcodescanner.core", "me.dm7.barcodescanner.zxing"));

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]), framework = Paths.get(args[2]);
        List<Path> mainAars = list(target.resolve("aar-main.txt"));
        List<Path> testAars = list(target.resolve("aar-test.txt"));
        // An AAR on both lists is handled only as a main dependency, so its classes are not copied
        // a second time into test-classes.
        testAars.removeAll(mainAars);

        List<String> resDirs = new ArrayList<>();
        Set<String> extraPackages = new TreeSet<>();
        for (Path aar : mainAars) {
            Path dir = unpack(aar, target.resolve("aar"));
            copyClasses(dir, target.resolve("classes"));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                try (DirectoryStream<Path> s = Files.newDirectoryStream(res)) {
                    if (s.iterator().hasNext()) {
                        resDirs.add(res.toString());
                    }
                }
            }
            Path rTxt = dir.resolve("R.txt");
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // Only libraries with a declared package and a non-empty R.txt get an R through
            // --extra-packages; OWN_R packages are left out so aapt writes no second R for them.
            if (pkg != null && Files.exists(rTxt) && Files.size(rTxt) > 0 && !OWN_R.contains(pkg)) {
                extraPackages.add(pkg);
            }
        }
        // Test-only AARs give classes alone; their resources never reach aapt.
        for (Path aar : testAars) {
            copyClasses(unpack(aar, target.resolve("aar")), target.resolve("test-classes"));
        }

        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path gen = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_");
        Path assets = target.resolve("assets");
        Files.createDirectories(gen);
        Files.createDirectories(assets);
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "--auto-add-overlay", "--no-version-vectors", "-M", manifest.toString(),
                "-I", framework.toString()));
        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes)) {
            cmd.add("-S");
            cmd.add(appRes.toString());
        }
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        cmd.addAll(Arrays.asList("-J", gen.toString(), "-A", assets.toString(),
                "--extra-packages", String.join(":", extraPackages), "-F", apk.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build before the properties file is written.
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // Manifest.java is a project file.
        Files.deleteIfExists(gen.resolve(APP_PACKAGE.replace('.', '/') + "/Manifest.java"));

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
        props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
        props.setProperty("android_merged_assets", assets.toAbsolutePath().toString());
        props.setProperty("android_custom_package", APP_PACKAGE);
        try (OutputStream out = Files.newOutputStream(config)) {
            props.store(out, null);
        }
    }

    /**
     * Example: "/r/a.aar:/r/b.aar" gives two paths on Unix; a missing file or empty text gives an
     * empty list.
     */
    static List<Path> list(Path file) throws IOException {
        List<Path> result = new ArrayList<>();
        if (Files.exists(file)) {
            for (String s : new String(Files.readAllBytes(file)).trim().split(File.pathSeparator)) {
                if (!s.isEmpty()) {
                    result.add(Paths.get(s));
                }
            }
        }
        return result;
    }

    /** Unzips an AAR once into its own folder under {@code into}. */
    static Path unpack(Path aar, Path into) throws IOException {
        // The group folder keeps apart AARs of the same file name (core/runtime, lifecycle/runtime).
        String name = aar.getParent().getParent().getParent().getFileName() + "-"
                + aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = into.resolve(name);
        Path stamp = dir.resolve(".unpacked");
        // The stamp is written only after a full unzip, so a folder left by an interrupted build
        // is unpacked again and a stamped one is reused as is.
        if (!Files.exists(stamp)) {
            unzip(Files.newInputStream(aar), dir, false);
            Files.write(stamp, new byte[0]);
        }
        return dir;
    }

    static void copyClasses(Path aarDir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) {
            jars.add(aarDir.resolve("classes.jar"));
        }
        Path libs = aarDir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (DirectoryStream<Path> s = Files.newDirectoryStream(libs, "*.jar")) {
                s.forEach(jars::add);
            }
        }
        // All jars share one folder with REPLACE_EXISTING, so a class found in two jars keeps the
        // copy from the jar unzipped last.
        for (Path jar : jars) {
            unzip(Files.newInputStream(jar), classes, true);
        }
    }

    static void unzip(InputStream in, Path dir, boolean classesOnly) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String n = e.getName();
                // && binds tighter than ||: directories are always skipped, META-INF and
                // module-info.class only when copying jar classes.
                if (e.isDirectory() || classesOnly && (n.startsWith("META-INF") || n.equals("module-info.class"))) {
                    continue;
                }
                Path out = dir.resolve(n).normalize();
                if (!out.startsWith(dir)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // Files.copy stops at the end of the current entry, leaving the stream ready for
                // getNextEntry.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) {
            return null;
        }
        // The first package="..." anywhere in the text wins; no match gives null.
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), "UTF-8"));
        return m.find() ? m.group(1) : null;
    }
}
