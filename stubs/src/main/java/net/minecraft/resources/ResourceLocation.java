// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    /** "ns:path"; without a namespace (or with an empty one) the namespace is minecraft. */
    public ResourceLocation(String location) { this(split(location)); }

    public ResourceLocation(String namespace, String path) {
        if (namespace == null || namespace.isEmpty()) namespace = "minecraft";
        // Bad characters throw IllegalArgumentException here, while Minecraft throws its own
        // ResourceLocationException, so code that catches that type will not see these.
        if (!valid(namespace, false))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        if (!valid(path, true))
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    private ResourceLocation(String[] parts) { this(parts[0], parts[1]); }

    private static String[] split(String location) {
        int i = location.indexOf(':');
        return i < 0 ? new String[] {"minecraft", location} : new String[] {location.substring(0, i), location.substring(i + 1)};
    }

    private static boolean valid(String s, boolean path) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || (path && c == '/'))) return false;
        }
        return true;
    }

    public String m_135827_() { return namespace; } // getNamespace
    public String m_135815_() { return path; }      // getPath

    @Override public boolean equals(Object o) {
        return this == o || o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public String toString() { return namespace + ":" + path; }

    @Override public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
