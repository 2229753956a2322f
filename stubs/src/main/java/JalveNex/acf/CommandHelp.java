// Stand-in for the command framework (not the real ACF): the help a sender gets for one root command.
package JalveNex.acf;

import org.bukkit.command.CommandSender;

public class CommandHelp {
    private final RootCommand root;
    private final CommandSender sender;

    CommandHelp(RootCommand root, CommandSender sender) {
        this.root = root;
        this.sender = sender;
    }

    /** Lists each command the sender may run, with its syntax and description. */
    public void showHelp() {
        sender.sendMessage("Help for /" + root.name + ":");
        for (RootCommand.SubCommand sub : root.subcommands) {
            if (root.permitted(sub, sender)) {
                sender.sendMessage(root.usage(root.name, sub) + " - " + sub.description());
            }
        }
    }
}
