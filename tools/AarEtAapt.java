/*
 * Parses key=value arguments, then walks each scope folder under target/aars, extracting every AAR
 * and merging its classes.jar and libs jars into that scope's class output folder. Non-test AARs
 * with resources add their res folder and manifest package to one aapt run. The Robolectric config
 * pointing at aapt's apk is written only after that run succeeds. The unzip helper serves all
 * three extraction steps, so later archives overwrite files at the same path.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build helper (JDK only), run by Maven before compiling: unpacks the AARs that Maven copied to
 * target/aars, puts their classes on the main or test class path, runs Debian's aapt over the
 * app's resources and the AARs' ones (R classes and the resources apk), and writes Robolectric's
 * test_config.properties.
 */
public class AarEtAapt {

    public static void main(String[] args) throws Exception {
        Map<String, String> p = new HashMap<>();
        for (String a : args) {
            // Splits at the first '=', so "framework=/a=b" gives key framework and value /a=b; a
            // repeated key keeps its last value, and an argument without '=' makes substring
            // throw.
            p.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
        }
        File base = new File(p.get("base"));
        File target = new File(p.get("target"));
        File aars = new File(target, "aars");
        File unpacked = new File(target, "aar-unpacked");
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // The app's own package starts the list that becomes --extra-packages; AAR packages follow
        // in directory listing order.
        packages.add("bf.econcours.www.econcours");
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        File[] scopes = aars.listFiles();
        if (scopes != null) {
            for (File scope : scopes) {
                // A scope folder named test sends classes to test-classes; any other name sends
                // them to classes.
                File classes = new File(target, "test".equals(scope.getName()) ? "test-classes" : "classes");
                for (File aar : scope.listFiles()) {
                    File dir = new File(unpacked, aar.getName().replace(".aar", ""));
                    unzip(aar, dir);
                    File jar = new File(dir, "classes.jar");
                    if (jar.exists()) unzip(jar, classes);
                    File[] libs = new File(dir, "libs").listFiles();
                    if (libs != null) for (File lib : libs) unzip(lib, classes);
                    File res = new File(dir, "res");
                    String[] contenu = res.list();
                    // Test AARs contribute classes only, and an empty or absent res folder
                    // contributes nothing to aapt.
                    if (contenu != null && contenu.length > 0 && !"test".equals(scope.getName())) {
                        resDirs.add(res.getAbsolutePath());
                        String manifest = new String(Files.readAllBytes(new File(dir, "AndroidManifest.xml").toPath()), StandardCharsets.UTF_8);
                        Matcher m = pkg.matcher(manifest);
                        // Only the first package attribute counts; a manifest without one adds no
                        // extra R package.
                        if (m.find()) packages.add(m.group(1));
                    }
                }
            }
        }
        File manifest = new File(base, "src/main/AndroidManifest.xml");
        File rDir = new File(target, "generated-sources/r");
        rDir.mkdirs();
        File apk = new File(target, "resources.ap_");
        List<String> cmd = new ArrayList<>();
        cmd.add("aapt");
        cmd.add("package");
        cmd.add("-f");
        cmd.add("-m");
        // With several -S folders, this lets the AAR folders add resources that the app's res
        // folder lacks.
        cmd.add("--auto-add-overlay");
        cmd.add("-M");
        cmd.add(manifest.getAbsolutePath());
        cmd.add("-I");
        cmd.add(p.get("framework"));
        cmd.add("-S");
        cmd.add(new File(base, "src/main/res").getAbsolutePath());
        for (String r : resDirs) {
            cmd.add("-S");
            cmd.add(r);
        }
        cmd.add("-J");
        cmd.add(rDir.getAbsolutePath());
        cmd.add("--extra-packages");
        // aapt writes an R class for each colon-separated package, all sharing the same ids.
        cmd.add(String.join(":", packages));
        cmd.add("-F");
        cmd.add(apk.getAbsolutePath());
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // Blocks until aapt exits; a non-zero status aborts before any config is written.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt a échoué");
        }
        // Robolectric looks this file up on the test class path, hence its place under
        // test-classes.
        File config = new File(target, "test-classes/com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        String texte = "android_resource_apk=" + apk.getAbsolutePath() + "\n"
                + "android_custom_package=bf.stgvap.econcours\n"
                + "android_merged_manifest=" + manifest.getAbsolutePath() + "\n";
        Files.write(config.toPath(), texte.getBytes(StandardCharsets.UTF_8));
    }

    private static void unzip(File zip, File dest) throws IOException {
        try (ZipFile z = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = z.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                File out = new File(dest, e.getName());
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created because an archive need not list directory entries
                // before its files.
                out.getParentFile().mkdirs();
                try (InputStream in = z.getInputStream(e); OutputStream o = Files.newOutputStream(out.toPath())) {
                    // Files.newOutputStream truncates an existing file, so a later archive's entry
                    // replaces an earlier one with the same name.
                    in.transferTo(o);
                }
            }
        }
    }
}
