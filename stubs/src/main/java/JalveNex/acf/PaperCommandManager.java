// Stand-in for the command framework (not the real ACF): registers an annotated BaseCommand under its aliases.
package JalveNex.acf;

import JalveNex.acf.annotation.CommandAlias;
import org.bukkit.plugin.java.JavaPlugin;

import java.util.Comparator;
import java.util.List;

public class PaperCommandManager {
    private final JavaPlugin plugin;
    private final CommandReplacements replacements = new CommandReplacements();

    public PaperCommandManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** The stand-in's help is always on, so no API needs enabling. */
    public void enableUnstableAPI(String api) {
    }

    public CommandReplacements getCommandReplacements() {
        return replacements;
    }

    /** @CommandAlias, after the replacements, gives the names; the first is the main one. */
    public void registerCommand(BaseCommand command) {
        String[] names = replacements.replace(command.getClass().getAnnotation(CommandAlias.class).value()).split("\\|");
        RootCommand root = new RootCommand(names[0], plugin.getLogger());
        root.collect(command, "", List.of());
        root.subcommands.sort(Comparator.comparing(RootCommand.SubCommand::path));
        for (String name : names) {
            plugin.getServer().registerCommand(name, root);
        }
    }
}
