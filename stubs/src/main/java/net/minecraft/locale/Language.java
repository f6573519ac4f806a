// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** The en_us language: every assets/<namespace>/lang/en_us.json on the classpath, read once on first use. */
public class Language {
    private static final Pattern UNSUPPORTED_FORMAT = Pattern.compile("%(\\d+\\$)?[\\d.]*[df]");
    private static final Pattern LANG_ENTRY = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static volatile Language instance;
    private final Map<String, String> storage;

    private Language(Map<String, String> storage) { this.storage = storage; }

    /**
     * Loads lazily from the classpath on first call, where Minecraft sets the instance itself and,
     * on a client, replaces it with the chosen language.
     */
    public static Language m_128107_() { // getInstance
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) instance = new Language(loadClasspath());
                l = instance;
            }
        }
        return l;
    }

    public String m_6834_(String key) { return storage.getOrDefault(key, key); } // getOrDefault

    private static Map<String, String> loadClasspath() {
        Set<Path> roots = new LinkedHashSet<>();
        for (ClassLoader cl : new ClassLoader[]{Thread.currentThread().getContextClassLoader(), Language.class.getClassLoader()}) {
            if (cl == null) continue;
            try {
                Enumeration<URL> urls = cl.getResources("assets");
                while (urls.hasMoreElements()) addRoot(roots, urls.nextElement());
            } catch (IOException ignored) {
            }
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) roots.add(Paths.get(entry).toAbsolutePath().normalize());
        }
        Map<String, String> map = new HashMap<>();
        for (Path root : roots) {
            // Unreadable roots and bad files are dropped silently here, where Minecraft logs the
            // error; a root that fails partway keeps the entries it had already put.
            try {
                if (Files.isDirectory(root)) readDirectory(root, map);
                else if (Files.isRegularFile(root)) readArchive(root, map);
            } catch (IOException | RuntimeException ignored) { // unreadable root or bad json: skip it
            }
        }
        return map;
    }

    private static void addRoot(Set<Path> roots, URL url) {
        try {
            String s = url.toString();
            if (s.startsWith("jar:")) {
                int bang = s.indexOf("!/");
                roots.add(Paths.get(new URI(s.substring(4, bang < 0 ? s.length() : bang))).toAbsolutePath().normalize());
            } else if ("file".equals(url.getProtocol())) {
                roots.add(Paths.get(url.toURI()).getParent().toAbsolutePath().normalize());
            }
        } catch (Exception ignored) {
        }
    }

    private static void readDirectory(Path root, Map<String, String> map) throws IOException {
        Path assets = root.resolve("assets");
        if (!Files.isDirectory(assets)) return;
        try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(assets)) {
            for (Path ns : namespaces) {
                Path file = ns.resolve("lang").resolve("en_us.json");
                if (Files.isRegularFile(file)) {
                    try (InputStream in = Files.newInputStream(file)) { read(in, map); }
                }
            }
        }
    }

    private static void readArchive(Path jar, Map<String, String> map) throws IOException {
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                if (LANG_ENTRY.matcher(e.getName()).matches()) {
                    try (InputStream in = zip.getInputStream(e)) { read(in, map); }
                }
            }
        }
    }

    // Like Minecraft's loadFromJson: string values, %d / %.2f style placeholders turned into %s.
    private static void read(InputStream in, Map<String, String> map) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject obj = JsonParser.parseReader(r).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                map.put(e.getKey(), UNSUPPORTED_FORMAT.matcher(e.getValue().getAsString()).replaceAll("%$1s"));
            }
        }
    }
}
