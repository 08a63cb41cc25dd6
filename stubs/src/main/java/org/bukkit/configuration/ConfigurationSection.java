// Stand-in for the Bukkit API: a part of a configuration under a dotted path, over SnakeYAML's maps.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    protected Map<String, Object> map = new LinkedHashMap<>();
    protected ConfigurationSection defaults;
    private final ConfigurationSection root;
    private final String path;

    protected ConfigurationSection() {
        this.root = this;
        this.path = "";
    }

    private ConfigurationSection(ConfigurationSection root, String path) {
        this.root = root;
        this.path = path;
    }

    private String full(String p) {
        return path.isEmpty() ? p : path + "." + p;
    }

    private static Object find(Map<String, Object> m, String p) {
        Object cur = m;
        for (String part : p.split("\\.")) {
            if (!(cur instanceof Map)) return null;
            cur = ((Map<?, ?>) cur).get(part);
        }
        return cur;
    }

    /** The file's own value, else the defaults' value. */
    public Object get(String p) {
        // A section comes back as a raw Map here; Bukkit's get returns a ConfigurationSection for
        // it.
        String f = full(p);
        Object v = find(root.map, f);
        if (v == null && root.defaults != null) v = root.defaults.get(f);
        return v;
    }

    public String getString(String p) {
        Object v = get(p);
        return v == null ? null : v.toString();
    }

    public int getInt(String p) {
        Object v = get(p);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public double getDouble(String p) {
        Object v = get(p);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    public boolean getBoolean(String p) {
        return Boolean.TRUE.equals(get(p));
    }

    public List<String> getStringList(String p) {
        List<String> list = new ArrayList<>();
        Object v = get(p);
        if (v instanceof List) {
            for (Object o : (List<?>) v) if (o != null) list.add(o.toString());
        }
        return list;
    }

    public boolean contains(String p) {
        return get(p) != null;
    }

    /** A null value removes the key. */
    @SuppressWarnings("unchecked")
    public void set(String p, Object value) {
        String[] parts = full(p).split("\\.");
        Map<String, Object> m = root.map;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = m.get(parts[i]);
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new LinkedHashMap<String, Object>();
                m.put(parts[i], next);
            }
            m = (Map<String, Object>) next;
        }
        if (value == null) m.remove(parts[parts.length - 1]);
        else m.put(parts[parts.length - 1], value);
    }

    public ConfigurationSection getConfigurationSection(String p) {
        return get(p) instanceof Map ? new ConfigurationSection(root, full(p)) : null;
    }

    /** The keys right under this section, the defaults' keys included. */
    public Set<String> getKeys(boolean deep) {
        // The deep flag is ignored, so nested keys are never listed; Bukkit lists the full path of
        // every nested key when deep is true.
        Set<String> keys = new LinkedHashSet<>();
        Object own = path.isEmpty() ? root.map : find(root.map, path);
        if (own instanceof Map) for (Object k : ((Map<?, ?>) own).keySet()) keys.add(k.toString());
        if (root.defaults != null) {
            ConfigurationSection d = path.isEmpty() ? root.defaults : root.defaults.getConfigurationSection(path);
            if (d != null) keys.addAll(d.getKeys(false));
        }
        return keys;
    }
}
