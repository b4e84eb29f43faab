// Stand-in for InstallAnywhere's SimpleRegistryManager service and the Windows registry behind
// it: keys and values come from a plain text file, one line a value,
// "key|value name|data", e.g.
// HKEY_LOCAL_MACHINE\SOFTWARE\Microsoft\InetStp|VersionString|5.0
// Keys and value names match without regard to case, as in the registry.
package com.zerog.ia.api.pub;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class SimpleRegistryManager {
    private final Map<String, Map<String, String>> keys = new HashMap<>();

    /** An empty registry when file is null. */
    public SimpleRegistryManager(String file) throws IOException {
        if (file == null) {
            return;
        }
        for (String line : Files.readAllLines(Path.of(file))) {
            String[] parts = line.split("\\|", 3);
            if (parts.length == 3) {
                keys.computeIfAbsent(parts[0].toLowerCase(), k -> new HashMap<>())
                        .put(parts[1].toLowerCase(), parts[2]);
            }
        }
    }

    /**
     * @throws IllegalArgumentException when the key is absent
     * @return the data, or null when the key has no such value
     */
    public Object getRegistryKeyValue(String key, String valueName) {
        Map<String, String> values = keys.get(key.toLowerCase());
        if (values == null) {
            throw new IllegalArgumentException("no registry key " + key);
        }
        return values.get(valueName.toLowerCase());
    }
}
