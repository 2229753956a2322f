/*
 * Holds the plugin's strings.yml configuration in static fields: setup copies the bundled default
 * into the data folder when the file is missing and then loads it, and reload rereads the same
 * file that setup chose.
 */
package wellelio.jalvenex.configs;

import wellelio.jalvenex.JalveNex;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class StringsConfig {

    private static FileConfiguration customFile;
    private static File file;

    public static void setup() {
        JalveNex plugin = JalveNex.getInstance();
        file = new File(plugin.getDataFolder(), "strings.yml");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            plugin.saveResource("strings.yml", false);
        }
        customFile = YamlConfiguration.loadConfiguration(file);
    }

    public static void reload() {
        customFile = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Returns null until setup has run.
     */
    public static FileConfiguration get() {
        return customFile;
    }
    
}
