// Stand-in for the Bukkit API: a configuration that is saved to a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {

    private final FileConfigurationOptions options = new FileConfigurationOptions();

    public FileConfigurationOptions options() {
        return options;
    }

    public void setDefaults(FileConfiguration defaults) {
        // Only a FileConfiguration is accepted as defaults; Bukkit's setDefaults takes any
        // Configuration.
        this.defaults = defaults;
    }

    public abstract String saveToString();

    public void save(File file) throws IOException {
        if (options.copyDefaults && defaults != null) copyMissing(((FileConfiguration) defaults).map, map);
        if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }

    public void save(String file) throws IOException {
        save(new File(file));
    }

    @SuppressWarnings("unchecked")
    private static void copyMissing(Map<String, Object> from, Map<String, Object> to) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            Object own = to.get(e.getKey());
            // A section is copied, not shared, so that a later set leaves the defaults as they are.
            if (own == null && e.getValue() instanceof Map) to.put(e.getKey(), own = new LinkedHashMap<String, Object>());
            if (own == null) to.put(e.getKey(), e.getValue());
            else if (own instanceof Map && e.getValue() instanceof Map)
                copyMissing((Map<String, Object>) e.getValue(), (Map<String, Object>) own);
        }
    }
}
