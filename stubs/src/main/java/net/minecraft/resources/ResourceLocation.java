// Plain stand-in for Minecraft's ResourceLocation: a "namespace:path" id.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        if (!valid(namespace, false) || !valid(path, true)) {
            // An invalid id throws IllegalArgumentException here, unlike Minecraft, which throws
            // its own ResourceLocationException.
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in resource location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    /** "ns:path", or "path" in the minecraft namespace. */
    public ResourceLocation(String id) {
        this(split(id)[0], split(id)[1]);
    }

    /** tryParse: the id, or null when it is not a valid one. */
    public static ResourceLocation m_135820_(String id) {
        if (id == null) return null;
        String[] parts = split(id);
        return valid(parts[0], false) && valid(parts[1], true) ? new ResourceLocation(parts[0], parts[1]) : null;
    }

    private static String[] split(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new String[]{"minecraft", id}
                : new String[]{colon == 0 ? "minecraft" : id.substring(0, colon), id.substring(colon + 1)};
    }

    private static boolean valid(String s, boolean slash) {
        for (char c : s.toCharArray()) {
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || slash && c == '/')) return false;
        }
        return true;
    }

    /** getNamespace */
    public String m_135827_() {
        return namespace;
    }

    /** getPath */
    public String m_135815_() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
