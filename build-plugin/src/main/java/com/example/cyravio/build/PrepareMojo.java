package com.example.cyravio.build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.maven.artifact.versioning.ComparableVersion;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.model.Dependency;
import org.apache.maven.model.Exclusion;
import org.apache.maven.model.Resource;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.resolution.ArtifactDescriptorRequest;
import org.eclipse.aether.resolution.ArtifactDescriptorResult;
import org.eclipse.aether.resolution.ArtifactRequest;

/**
 * Gives an Android app module what Gradle would: walks the POMs of its AAR roots and plain
 * dependencies (highest version of each group:artifact wins, as Gradle resolves), puts every
 * AAR's classes on the class path, runs aapt over the app's and the AARs' resources (writing
 * R for the app and each library), and writes the test config that Robolectric reads.
 */
@Mojo(name = "prepare", defaultPhase = LifecyclePhase.GENERATE_SOURCES,
        requiresDependencyResolution = ResolutionScope.NONE)
public class PrepareMojo extends AbstractMojo {

    @Parameter(defaultValue = "${project}", readonly = true)
    private MavenProject project;

    @Parameter(defaultValue = "${session}", readonly = true)
    private MavenSession session;

    @Component
    private RepositorySystem repositorySystem;

    /** group:artifact:version of the AARs the main code uses. */
    @Parameter
    private List<String> roots = new ArrayList<>();

    /** group:artifact:version of the AARs only the tests use. */
    @Parameter
    private List<String> testRoots = new ArrayList<>();

    /** Groups whose artifacts are raised together to the highest version seen in the group. */
    @Parameter
    private List<String> alignedGroups = new ArrayList<>();

    @Parameter(required = true)
    private File manifest;

    @Parameter(required = true)
    private File resourceDirectory;

    @Parameter(defaultValue = "/usr/share/android-framework-res/framework-res.apk")
    private File frameworkRes;

    @Parameter(defaultValue = "aapt")
    private String aapt;

    private final Map<String, ArtifactDescriptorResult> descriptors = new HashMap<>();
    private final Set<String> unserved = new HashSet<>();
    private final Map<String, String> managed = new HashMap<>();
    private final Map<String, String> best = new TreeMap<>();

    private static final class Node {
        final String ga;
        final Set<String> exclusions;

        Node(String ga, Set<String> exclusions) {
            this.ga = ga;
            this.exclusions = exclusions;
        }
    }

    @Override
    public void execute() throws MojoExecutionException {
        if (project.getDependencyManagement() != null) {
            for (Dependency d : project.getDependencyManagement().getDependencies()) {
                managed.put(d.getGroupId() + ":" + d.getArtifactId(), d.getVersion());
            }
        }
        List<String> mainRoots = new ArrayList<>(roots);
        List<String> allRoots = new ArrayList<>(roots);
        allRoots.addAll(testRoots);
        List<Dependency> kept = new ArrayList<>();
        for (Dependency d : project.getDependencies()) {
            String gav = d.getGroupId() + ":" + d.getArtifactId() + ":" + d.getVersion();
            String scope = d.getScope() == null ? "compile" : d.getScope();
            switch (scope) {
                case "compile":
                case "runtime":
                    mainRoots.add(gav);
                    allRoots.add(gav);
                    break;
                case "test":
                    allRoots.add(gav);
                    break;
                default:
                    kept.add(d);
            }
        }
        Set<String> keptGa = kept.stream().map(d -> d.getGroupId() + ":" + d.getArtifactId()).collect(Collectors.toSet());

        Map<String, String> before;
        do {
            before = new TreeMap<>(best);
            walk(allRoots, new HashSet<>());
            align();
        } while (!before.equals(best));
        Set<String> mainReached = new HashSet<>();
        walk(mainRoots, mainReached);

        Path aarDir = Path.of(project.getBuild().getDirectory(), "aars");
        List<Path> aars = new ArrayList<>();
        List<Path> testAars = new ArrayList<>();
        List<Dependency> flat = new ArrayList<>(kept);
        for (Map.Entry<String, String> e : best.entrySet()) {
            if (keptGa.contains(e.getKey())) {
                continue;
            }
            String[] ga = e.getKey().split(":");
            String version = e.getValue();
            String packaging = packaging(ga[0], ga[1], version);
            boolean main = mainReached.contains(e.getKey());
            if ("pom".equals(packaging)) {
                continue;
            }
            if ("aar".equals(packaging)) {
                File aar = resolve(ga[0], ga[1], "aar", version);
                Path dir = unpack(aar, aarDir.resolve(ga[0] + "-" + ga[1] + "-" + version));
                (main ? aars : testAars).add(dir);
                flat.add(system(ga[0], ga[1], version, null, dir.resolve("classes.jar")));
                File libs = dir.resolve("libs").toFile();
                File[] jars = libs.listFiles((d, n) -> n.endsWith(".jar"));
                if (jars != null) {
                    for (File jar : jars) {
                        flat.add(system(ga[0], ga[1], version, jar.getName().replace(".jar", ""), jar.toPath()));
                    }
                }
            } else {
                Dependency d = new Dependency();
                d.setGroupId(ga[0]);
                d.setArtifactId(ga[1]);
                d.setVersion(version);
                d.setScope(main ? "compile" : "test");
                d.addExclusion(everything());
                flat.add(d);
            }
        }
        project.setDependencies(flat);
        // Maven resolved the declared dependencies before this goal; clearing its set makes it resolve the flat list.
        project.setDependencyArtifacts(null);
        getLog().info("Flattened " + flat.size() + " dependencies (" + (aars.size() + testAars.size()) + " AARs)");

        if (manifest.isFile()) {
            List<Path> all = new ArrayList<>(aars);
            all.addAll(testAars);
            runAapt(all, testAars);
        }
    }

    private static Exclusion everything() {
        Exclusion x = new Exclusion();
        x.setGroupId("*");
        x.setArtifactId("*");
        return x;
    }

    private static Dependency system(String g, String a, String v, String classifier, Path jar) {
        Dependency d = new Dependency();
        d.setGroupId(g);
        d.setArtifactId(a);
        d.setVersion(v);
        d.setClassifier(classifier);
        d.setScope("system");
        d.setSystemPath(jar.toAbsolutePath().toString());
        d.addExclusion(everything());
        return d;
    }

    private void note(String ga, String version) {
        String forced = managed.get(ga);
        String v = forced != null ? forced : version;
        String old = best.get(ga);
        if (old == null || new ComparableVersion(v).compareTo(new ComparableVersion(old)) > 0) {
            best.put(ga, v);
        }
    }

    private void walk(List<String> roots, Set<String> reached) throws MojoExecutionException {
        Deque<Node> queue = new ArrayDeque<>();
        for (String root : roots) {
            String[] p = root.split(":");
            note(p[0] + ":" + p[1], clean(p[2]));
            queue.add(new Node(p[0] + ":" + p[1], Collections.emptySet()));
        }
        while (!queue.isEmpty()) {
            Node n = queue.poll();
            if (!reached.add(n.ga)) {
                continue;
            }
            String[] ga = n.ga.split(":");
            ArtifactDescriptorResult desc = describe(ga[0], ga[1], best.get(n.ga));
            if (desc == null) {
                throw new MojoExecutionException("No POM for " + n.ga + ":" + best.get(n.ga));
            }
            for (org.eclipse.aether.graph.Dependency dep : desc.getDependencies()) {
                String scope = dep.getScope();
                if (dep.isOptional() || "test".equals(scope) || "provided".equals(scope) || "system".equals(scope)) {
                    continue;
                }
                String g = dep.getArtifact().getGroupId();
                String a = dep.getArtifact().getArtifactId();
                if (n.exclusions.contains(g + ":" + a) || n.exclusions.contains(g + ":*") || n.exclusions.contains("*:*")) {
                    continue;
                }
                note(g + ":" + a, clean(dep.getArtifact().getVersion()));
                Set<String> excl = new HashSet<>(n.exclusions);
                for (org.eclipse.aether.graph.Exclusion x : dep.getExclusions()) {
                    excl.add(x.getGroupId() + ":" + x.getArtifactId());
                }
                queue.add(new Node(g + ":" + a, excl));
            }
        }
    }

    /** What Gradle metadata would do: artifacts of one group move together to its highest version. */
    private void align() {
        for (String group : alignedGroups) {
            String top = null;
            for (Map.Entry<String, String> e : best.entrySet()) {
                if (e.getKey().startsWith(group + ":")
                        && (top == null || new ComparableVersion(e.getValue()).compareTo(new ComparableVersion(top)) > 0)) {
                    top = e.getValue();
                }
            }
            for (Map.Entry<String, String> e : new ArrayList<>(best.entrySet())) {
                String[] ga = e.getKey().split(":");
                if (ga[0].equals(group) && !e.getValue().equals(top) && !managed.containsKey(e.getKey())
                        && describe(ga[0], ga[1], top) != null) {
                    best.put(e.getKey(), top);
                }
            }
        }
    }

    private static String clean(String version) {
        String v = version.trim();
        if (v.startsWith("[") || v.startsWith("(")) {
            for (String part : v.substring(1, v.length() - 1).split(",")) {
                if (!part.isBlank()) {
                    return part.trim();
                }
            }
        }
        return v;
    }

    private List<RemoteRepository> repositories() {
        return project.getRemoteProjectRepositories();
    }

    private ArtifactDescriptorResult describe(String g, String a, String v) {
        String key = g + ":" + a + ":" + v;
        if (unserved.contains(key)) {
            return null;
        }
        ArtifactDescriptorResult cached = descriptors.get(key);
        if (cached != null) {
            return cached;
        }
        try {
            ArtifactDescriptorResult result = repositorySystem.readArtifactDescriptor(session.getRepositorySession(),
                    new ArtifactDescriptorRequest(new DefaultArtifact(g, a, "pom", v), repositories(), null));
            descriptors.put(key, result);
            return result;
        } catch (Exception e) {
            getLog().debug("Not served: " + key);
            unserved.add(key);
            return null;
        }
    }

    private File resolve(String g, String a, String extension, String v) throws MojoExecutionException {
        try {
            return repositorySystem.resolveArtifact(session.getRepositorySession(),
                    new ArtifactRequest(new DefaultArtifact(g, a, extension, v), repositories(), null))
                    .getArtifact().getFile();
        } catch (Exception e) {
            throw new MojoExecutionException("Cannot fetch " + g + ":" + a + ":" + extension + ":" + v, e);
        }
    }

    private String packaging(String g, String a, String v) throws MojoExecutionException {
        try {
            String pom = Files.readString(resolve(g, a, "pom", v).toPath());
            Matcher m = Pattern.compile("<packaging>\\s*([^<\\s]+)").matcher(pom);
            return m.find() ? m.group(1) : "jar";
        } catch (IOException e) {
            throw new MojoExecutionException("Cannot read the POM of " + g + ":" + a, e);
        }
    }

    private Path unpack(File aar, Path dir) throws MojoExecutionException {
        Path done = dir.resolve(".unpacked");
        if (Files.exists(done)) {
            return dir;
        }
        try (ZipFile zip = new ZipFile(aar)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Path target = dir.resolve(entry.getName()).normalize();
                if (!target.startsWith(dir) || entry.isDirectory()) {
                    continue;
                }
                Files.createDirectories(target.getParent());
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            if (!Files.exists(dir.resolve("classes.jar"))) {
                Files.createDirectories(dir);
                try (java.util.zip.ZipOutputStream empty = new java.util.zip.ZipOutputStream(
                        Files.newOutputStream(dir.resolve("classes.jar")))) {
                    empty.putNextEntry(new ZipEntry("META-INF/"));
                }
            }
            fixResources(dir.resolve("res"));
            Files.createFile(done);
        } catch (IOException e) {
            throw new MojoExecutionException("Cannot unpack " + aar, e);
        }
        return dir;
    }

    /** aapt v1 (Android 10) reads neither {@code <id name>} nor the API 31 attribute android:lStar. */
    private static void fixResources(Path res) throws IOException {
        if (!Files.isDirectory(res)) {
            return;
        }
        List<Path> xmls;
        try (Stream<Path> files = Files.walk(res)) {
            xmls = files.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path xml : xmls) {
            String text = Files.readString(xml);
            String fixed = text
                    .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                    .replaceAll("<attr name=\"android:lStar\"\\s*/>", "")
                    .replaceAll("<item name=\"android:lStar\">[^<]*</item>", "")
                    .replaceAll("\\s*android:lStar=\"[^\"]*\"", "");
            if (!fixed.equals(text)) {
                Files.writeString(xml, fixed);
            }
        }
    }

    private static String packageOf(Path androidManifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(androidManifest));
        return m.find() ? m.group(1) : null;
    }

    private void runAapt(List<Path> aars, List<Path> testAars) throws MojoExecutionException {
        Path target = Path.of(project.getBuild().getDirectory());
        Path gen = target.resolve("generated-sources/aapt");
        Path apk = target.resolve("resources.ap_");
        Path assets = target.resolve("assets");
        try {
            Files.createDirectories(gen);
            Files.createDirectories(assets);
            String appPackage = packageOf(manifest.toPath());
            Path merged = mergeManifest(target, appPackage, testAars);

            List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                    "--no-version-vectors", "-J", gen.toString(), "-M", merged.toString(),
                    "-I", frameworkRes.getAbsolutePath(), "-F", apk.toString(), "-A", assets.toString(),
                    "-S", resourceDirectory.getAbsolutePath()));
            Set<String> packages = new LinkedHashSet<>();
            for (Path aar : aars) {
                Path res = aar.resolve("res");
                Path rTxt = aar.resolve("R.txt");
                boolean hasRes = Files.isDirectory(res) && Files.list(res).findAny().isPresent();
                if (hasRes) {
                    cmd.add("-S");
                    cmd.add(res.toString());
                }
                if (hasRes || (Files.exists(rTxt) && Files.size(rTxt) > 0)) {
                    String pkg = packageOf(aar.resolve("AndroidManifest.xml"));
                    if (pkg != null && !pkg.equals(appPackage)) {
                        packages.add(pkg);
                    }
                }
            }
            if (!packages.isEmpty()) {
                cmd.add("--extra-packages");
                cmd.add(String.join(":", packages));
            }
            getLog().info("aapt over " + (cmd.stream().filter("-S"::equals).count()) + " resource folders");
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new MojoExecutionException("aapt failed:\n" + out);
            }
            addLStarTwins(gen);
            project.addCompileSourceRoot(gen.toString());

            Path config = target.resolve("test-config");
            Path props = config.resolve("com/android/tools/test_config.properties");
            Files.createDirectories(props.getParent());
            Files.writeString(props, "android_merged_manifest=" + merged.toAbsolutePath() + "\n"
                    + "android_merged_resources=" + resourceDirectory.getAbsolutePath() + "\n"
                    + "android_merged_assets=" + assets.toAbsolutePath() + "\n"
                    + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                    + "android_custom_package=" + appPackage + "\n");
            Resource resource = new Resource();
            resource.setDirectory(config.toString());
            project.addTestResource(resource);
        } catch (IOException e) {
            throw new MojoExecutionException("aapt step failed", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new MojoExecutionException("aapt interrupted", e);
        }
    }

    /** The app's manifest plus the activities the test libraries declare (as Gradle's test manifest merge). */
    private Path mergeManifest(Path target, String appPackage, List<Path> testAars) throws IOException {
        StringBuilder activities = new StringBuilder();
        Pattern activity = Pattern.compile("<activity\\b(?:[^>]*/>|[^>]*>.*?</activity>)", Pattern.DOTALL);
        for (Path aar : testAars) {
            Path m = aar.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) {
                continue;
            }
            String pkg = packageOf(m);
            Matcher matcher = activity.matcher(Files.readString(m));
            while (matcher.find()) {
                activities.append("\n        ").append(matcher.group()
                        .replaceAll("\\s+tools:\\w+=\"[^\"]*\"", "")
                        .replace("android:name=\".", "android:name=\"" + pkg + ".")
                        .replace("${applicationId}", appPackage));
            }
        }
        String text = Files.readString(manifest.toPath()).replace("</application>", activities + "\n    </application>");
        Path merged = target.resolve("merged/AndroidManifest.xml");
        Files.createDirectories(merged.getParent());
        Files.writeString(merged, text);
        return merged;
    }

    /** Library code reads ColorStateListItem_android_lStar, which aapt no longer writes once lStar is cut. */
    private static void addLStarTwins(Path gen) throws IOException {
        List<Path> rs;
        try (Stream<Path> files = Files.walk(gen)) {
            rs = files.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList());
        }
        Pattern lStar = Pattern.compile("(\\n(\\s*)public static (?:final )?int ColorStateListItem_lStar\\s*=\\s*\\d+;)");
        for (Path r : rs) {
            String text = Files.readString(r);
            if (text.contains("ColorStateListItem_android_lStar")) {
                continue;
            }
            Matcher m = lStar.matcher(text);
            if (m.find()) {
                Files.writeString(r, m.replaceFirst("$1\n$2public static final int ColorStateListItem_android_lStar = ColorStateListItem_lStar;"));
            }
        }
    }
}
