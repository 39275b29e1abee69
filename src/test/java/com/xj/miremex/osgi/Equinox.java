/*
 * Builds the launch properties of an Equinox framework from the jars in target/equinox/plugins and
 * starts it, either running the product's application (main) or with no application for the tests
 * (start). bundles() reads each jar's manifest: jars that are bundles are listed by reference, and
 * the listed libraries with no manifest name are grouped into folder bundles that wrap() writes.
 * The project's classes, and optionally a test fragment written by fragment(), come last. The
 * properties must be handed to EclipseStarter.setInitialProperties before run or startup reads
 * them.
 */
package com.xj.miremex.osgi;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.BundleContext;

/**
 * Runs Equinox from the jars Maven lays out in target/equinox/plugins, with the project's bundle
 * (target/classes). Run with the org.eclipse.osgi jar on the class path:
 * <pre>java -cp target/equinox/plugins/org.eclipse.osgi-*.jar src/test/java/com/xj/miremex/osgi/Equinox.java [workspace]</pre>
 * starts the application com.xj.miremex.ui.application. The tests start the framework alone
 * through {@link #start(Path, String)}.
 */
public final class Equinox {

    /** Bundles started with the framework, as an Eclipse installation starts them. */
    private static final List<String> STARTED = List.of("org.apache.felix.scr", "org.eclipse.equinox.common",
            "org.eclipse.equinox.event", "org.apache.aries.spifly.dynamic.bundle", "org.eclipse.core.runtime");

    private Equinox() {
    }

    public static void main(String[] args) throws Exception {
        Path target = Paths.get("target").toAbsolutePath();
        // With no argument the workspace is target/equinox/workspace; a relative argument is made
        // absolute against the working directory.
        Path workspace = args.length > 0 ? Paths.get(args[0]).toAbsolutePath() : target.resolve("equinox/workspace");
        Map<String, String> properties = properties(target, workspace, bundles(target, null));
        properties.put("eclipse.application", "com.xj.miremex.ui.application");
        properties.put("eclipse.product", "com.xj.miremex.ui.product");
        EclipseStarter.setInitialProperties(properties);
        // run blocks until the application ends; a non-Integer result, such as null, exits with
        // status 0.
        Object result = EclipseStarter.run(new String[] {"-consoleLog"}, null);
        System.exit(result instanceof Integer ? (Integer) result : 0);
    }

    /**
     * Starts the framework without an application, in a new empty workspace; the fragment
     * directory, when given, is added as a bundle too.
     */
    public static BundleContext start(Path target, String fragment) throws Exception {
        // The test workspace is rebuilt on each start, so no state carries over from an earlier
        // run.
        Path workspace = target.resolve("equinox/test-workspace");
        if (Files.exists(workspace)) {
            try (Stream<Path> files = Files.walk(workspace)) {
                // Reverse order puts each entry before its parent directory, because Files.delete
                // fails on a directory that is not empty.
                for (Path file : (Iterable<Path>) files.sorted(java.util.Comparator.reverseOrder())::iterator) {
                    Files.delete(file);
                }
            }
        }
        Map<String, String> properties = properties(target, workspace, bundles(target, fragment));
        // ignoreApp starts no application, and noShutdown keeps the framework alive after startup
        // returns.
        properties.put("eclipse.ignoreApp", "true");
        properties.put("osgi.noShutdown", "true");
        // the tests' own libraries come from the class path the tests run with
        properties.put("org.osgi.framework.bootdelegation", "org.junit.*,junit.*,org.hamcrest.*,com.sun.net.httpserver.*");
        // The application class loader becomes the parent for boot delegation, so the packages
        // listed above load from the tests' class path rather than from bundles.
        properties.put("osgi.parentClassloader", "app");
        EclipseStarter.setInitialProperties(properties);
        // startup returns the system bundle's context, which InEquinox uses to find the host
        // bundle.
        return EclipseStarter.startup(new String[] {"-consoleLog"}, null);
    }

    private static Map<String, String> properties(Path target, Path workspace, String bundles) {
        Map<String, String> properties = new HashMap<>();
        properties.put("osgi.install.area", target.resolve("equinox").toUri().toString());
        properties.put("osgi.configuration.area", target.resolve("equinox/configuration").toUri().toString());
        properties.put("osgi.instance.area", workspace.toUri().toString());
        // A clean start drops the cached configuration, so changed jars are read again.
        properties.put("osgi.clean", "true");
        properties.put("osgi.bundles", bundles);
        // Bundles start at level 4 unless marked otherwise; the STARTED bundles are marked with
        // level 2 so that they start before the others.
        properties.put("osgi.bundles.defaultStartLevel", "4");
        return properties;
    }

    /**
     * The osgi.bundles list: each bundle jar of the plugins folder, the libraries that are no
     * bundles wrapped as the bundles the Eclipse jars ask for, and the project's bundle.
     */
    private static String bundles(Path target, String fragment) throws IOException {
        Path plugins = target.resolve("equinox/plugins");
        List<String> bundles = new ArrayList<>();
        Map<String, List<Path>> wrapped = new HashMap<>();
        try (Stream<Path> jars = Files.list(plugins)) {
            // Sorting the listing keeps the order of osgi.bundles the same from run to run.
            for (Path jar : (Iterable<Path>) jars.sorted()::iterator) {
                String name = symbolicName(jar);
                String file = jar.getFileName().toString();
                // A jar with no Bundle-SymbolicName is a plain library; only the sac, batik and
                // xmlgraphics-commons jars are kept, and any other is left out.
                if (name == null) {
                    if (file.startsWith("sac-")) {
                        wrapped.computeIfAbsent("org.w3c.css.sac", k -> new ArrayList<>()).add(jar);
                    } else if (file.startsWith("batik-") || file.startsWith("xmlgraphics-commons-")) {
                        wrapped.computeIfAbsent("org.apache.batik.css", k -> new ArrayList<>()).add(jar);
                    }
                } else if (!name.equals("org.eclipse.osgi") && !name.endsWith(".macosx")) {
                    // A STARTED bundle gets a suffix, for example
                    // "reference:file:/.../org.eclipse.core.runtime.jar@2:start".
                    bundles.add(location(jar) + (STARTED.contains(name) ? "@2:start" : ""));
                }
            }
        }
        // Each group becomes one folder bundle named after the bundle the Eclipse jars require;
        // HashMap gives these entries no fixed order.
        for (Map.Entry<String, List<Path>> wrap : wrapped.entrySet()) {
            bundles.add(location(wrap(target.resolve("equinox/wrapped/" + wrap.getKey()), wrap.getKey(), wrap.getValue())));
        }
        bundles.add(location(target.resolve("classes")));
        if (fragment != null) {
            bundles.add(location(Paths.get(fragment)));
        }
        return String.join(",", bundles);
    }

    private static String location(Path path) {
        // The reference: scheme makes the framework use the jar or folder in place instead of
        // copying it into its storage.
        return "reference:" + path.toAbsolutePath().toUri();
    }

    private static String symbolicName(Path jar) throws IOException {
        try (JarFile file = new JarFile(jar.toFile())) {
            Manifest manifest = file.getManifest();
            String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
            // Directives are cut off, so "org.eclipse.ui; singleton:=true" gives "org.eclipse.ui".
            return name == null ? null : name.split(";")[0].trim();
        }
    }

    /**
     * A folder bundle holding the jars, exporting their packages at the version the Eclipse jars
     * ask for (that of the first jar's file name) and importing whatever they use.
     */
    private static Path wrap(Path folder, String name, List<Path> jars) throws IOException {
        Files.createDirectories(folder.resolve("META-INF"));
        // The lazy prefix stops at the first dash followed by a version that runs to ".jar":
        // "xmlgraphics-commons-2.5.jar" gives "2.5"; a name that does not match is kept whole.
        String version = jars.get(0).getFileName().toString().replaceAll("^.*?-([0-9][0-9.]*)\\.jar$", "$1");
        TreeSet<String> packages = new TreeSet<>();
        List<String> classPath = new ArrayList<>();
        for (Path jar : jars) {
            // Each jar is copied into the folder and named in Bundle-ClassPath relative to the
            // folder's root.
            Files.copy(jar, folder.resolve(jar.getFileName()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            classPath.add(jar.getFileName().toString());
            try (JarFile file = new JarFile(jar.toFile())) {
                for (Enumeration<JarEntry> entries = file.entries(); entries.hasMoreElements();) {
                    String entry = entries.nextElement().getName();
                    // Classes of the default package are skipped, because it cannot be exported.
                    if (entry.endsWith(".class") && entry.contains("/")) {
                        // "org/w3c/css/sac/Parser.class" gives "org.w3c.css.sac"; the TreeSet
                        // drops duplicates across jars and sorts the list.
                        packages.add(entry.substring(0, entry.lastIndexOf('/')).replace('/', '.'));
                    }
                }
            }
        }
        StringBuilder exports = new StringBuilder();
        for (String p : packages) {
            // Every package is exported at the one version taken from the first jar.
            exports.append(exports.length() == 0 ? "" : ",").append(p).append(";version=\"").append(version).append('"');
        }
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
        manifest.getMainAttributes().putValue("Bundle-SymbolicName", name);
        manifest.getMainAttributes().putValue("Bundle-Version", version);
        manifest.getMainAttributes().putValue("Bundle-ClassPath", String.join(",", classPath));
        manifest.getMainAttributes().putValue("Export-Package", exports.toString());
        // Dynamic imports let the wrapped classes load any package they use from whichever bundle
        // exports it, without declaring imports.
        manifest.getMainAttributes().putValue("DynamicImport-Package", "*");
        try (OutputStream out = Files.newOutputStream(folder.resolve("META-INF/MANIFEST.MF"))) {
            manifest.write(out);
        }
        return folder;
    }

    /**
     * Writes a fragment of the project's bundle whose classes are those of the folder, with the
     * extensions of the folder's fragment.xml.
     */
    public static Path fragment(Path folder, Path classes) throws IOException {
        Files.createDirectories(folder.resolve("META-INF"));
        // fragment.xml must be present in the classes folder; otherwise Files.copy throws
        // NoSuchFileException.
        Files.copy(classes.resolve("fragment.xml"), folder.resolve("fragment.xml"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
        manifest.getMainAttributes().putValue("Bundle-SymbolicName", "com.xj.miremex.ui.tests;singleton:=true");
        manifest.getMainAttributes().putValue("Bundle-Version", "1.0.0");
        // As a fragment of com.xj.miremex.ui, its classes are loaded by the host's class loader,
        // which is how InEquinox loads the test classes through the host.
        manifest.getMainAttributes().putValue("Fragment-Host", "com.xj.miremex.ui");
        // An external: entry points the class path at the absolute classes folder, so test classes
        // are read in place and not copied.
        manifest.getMainAttributes().putValue("Bundle-ClassPath", "external:" + classes.toAbsolutePath());
        try (OutputStream out = Files.newOutputStream(folder.resolve("META-INF/MANIFEST.MF"))) {
            manifest.write(out);
        }
        return folder;
    }
}
