// Stand-in for PlaceholderAPI (not the real plug-in): holds the registered expansions and offers /papi parse.
package me.clip.placeholderapi;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlaceholderAPIPlugin extends JavaPlugin {
    private final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    public void register(PlaceholderExpansion expansion) {
        expansions.put(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
        getLogger().info("Successfully registered expansion: " + expansion.getIdentifier());
    }

    public PlaceholderExpansion getExpansion(String identifier) {
        return expansions.get(identifier.toLowerCase(Locale.ROOT));
    }

    /** papi parse PLAYER TEXT: the text with the player's placeholders filled. */
    @Override
    public void onEnable() {
        getServer().registerCommand("papi", new Command() {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                if (args.length < 3 || !args[0].equalsIgnoreCase("parse")) {
                    sender.sendMessage("Usage: /papi parse <player> <text>");
                    return false;
                }
                String text = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
                // The target is always looked up by name; unlike PlaceholderAPI, me and --null get
                // no special meaning here.
                sender.sendMessage(PlaceholderAPI.setPlaceholders(Bukkit.getOfflinePlayer(args[1]), text));
                return true;
            }
        });
    }
}
