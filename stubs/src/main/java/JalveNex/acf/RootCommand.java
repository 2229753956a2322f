// Stand-in for the command framework (not the real ACF): one command's subcommands, found from the annotations,
// with their permissions, argument conversion, usage, help and tab completion.
package JalveNex.acf;

import JalveNex.acf.annotation.CommandCompletion;
import JalveNex.acf.annotation.CommandPermission;
import JalveNex.acf.annotation.Default;
import JalveNex.acf.annotation.Description;
import JalveNex.acf.annotation.HelpCommand;
import JalveNex.acf.annotation.Subcommand;
import JalveNex.acf.annotation.Syntax;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

class RootCommand extends Command {
    final String name;
    final List<SubCommand> subcommands = new ArrayList<>();
    private final Logger logger;

    /** path is "" for @Default, else the subcommand words, such as "admin reload". */
    record SubCommand(String path, Object handler, Method method, List<String> permissions) {
        String[] words() {
            return path.isEmpty() ? new String[0] : path.split(" ");
        }

        String description() {
            Description description = method.getAnnotation(Description.class);
            return description == null ? "" : description.value();
        }
    }

    RootCommand(String name, Logger logger) {
        this.name = name;
        this.logger = logger;
    }

    /** Adds the handler's methods, then its inner BaseCommand classes, each under its @Subcommand. */
    void collect(Object handler, String prefix, List<String> permissions) {
        List<String> inherited = new ArrayList<>(permissions);
        CommandPermission classPermission = handler.getClass().getAnnotation(CommandPermission.class);
        if (classPermission != null) {
            inherited.add(classPermission.value());
        }
        for (Method method : handler.getClass().getDeclaredMethods()) {
            Subcommand sub = method.getAnnotation(Subcommand.class);
            boolean help = method.isAnnotationPresent(HelpCommand.class);
            if (sub == null && !help && !method.isAnnotationPresent(Default.class)) {
                continue;
            }
            List<String> required = new ArrayList<>(inherited);
            CommandPermission permission = method.getAnnotation(CommandPermission.class);
            if (permission != null) {
                required.add(permission.value());
            }
            method.setAccessible(true);
            String path = prefix + (sub != null ? sub.value() : help ? "help" : "");
            subcommands.add(new SubCommand(path.trim(), handler, method, required));
        }
        for (Class<?> inner : handler.getClass().getDeclaredClasses()) {
            Subcommand sub = inner.getAnnotation(Subcommand.class);
            if (sub != null && BaseCommand.class.isAssignableFrom(inner)) {
                try {
                    collect(inner.getDeclaredConstructor(handler.getClass()).newInstance(handler),
                            prefix + sub.value() + " ", inherited);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create " + inner, e);
                }
            }
        }
    }

    boolean permitted(SubCommand sub, CommandSender sender) {
        return sub.permissions().stream().allMatch(sender::hasPermission);
    }

    String usage(String label, SubCommand sub) {
        Syntax syntax = sub.method().getAnnotation(Syntax.class);
        return ("/" + label + " " + sub.path()).trim() + (syntax == null ? "" : " " + syntax.value());
    }

    private static boolean matches(String[] words, String[] args) {
        if (words.length > args.length) {
            return false;
        }
        for (int i = 0; i < words.length; i++) {
            if (!words[i].equalsIgnoreCase(args[i])) {
                return false;
            }
        }
        return true;
    }

    /** The longest matching subcommand runs; arguments that match none show the help. */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        SubCommand found = null;
        for (SubCommand sub : subcommands) {
            if (matches(sub.words(), args) && (found == null || sub.words().length > found.words().length)) {
                found = sub;
            }
        }
        if (found == null || found.path().isEmpty() && args.length > 0) {
            found = subcommands.stream().filter(sub -> sub.method().isAnnotationPresent(HelpCommand.class))
                    .findFirst().orElseThrow();
            args = found.words();
        }
        if (!permitted(found, sender)) {
            sender.sendMessage("I'm sorry, but you do not have permission to perform this command.");
            return true;
        }
        Class<?>[] types = found.method().getParameterTypes();
        Object[] values = new Object[types.length];
        values[0] = sender;
        int next = found.words().length;
        // Only int parameters are converted here, and every other parameter gets the raw word, so
        // a handler taking any other type fails when invoked. ACF instead resolves many parameter
        // types, such as players, through its context resolvers.
        for (int i = 1; i < types.length; i++) {
            if (types[i] == CommandHelp.class) {
                values[i] = new CommandHelp(this, sender);
                continue;
            }
            if (next >= args.length) {
                sender.sendMessage("Usage: " + usage(label, found));
                return true;
            }
            String arg = args[next++];
            try {
                values[i] = types[i] == int.class ? Integer.parseInt(arg) : arg;
            } catch (NumberFormatException e) {
                sender.sendMessage("Please specify a number, not " + arg + ". Usage: " + usage(label, found));
                return true;
            }
        }
        try {
            found.method().invoke(found.handler(), values);
        } catch (InvocationTargetException e) {
            logger.log(Level.SEVERE, "Exception in command: /" + label + " " + String.join(" ", args), e.getCause());
            sender.sendMessage("I'm sorry, but there was an error performing this command.");
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** Completes the argument being typed from the subcommand's @CommandCompletion. */
    @Override
    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        for (SubCommand sub : subcommands) {
            CommandCompletion completion = sub.method().getAnnotation(CommandCompletion.class);
            int index = args.length - 1 - sub.words().length;
            if (completion == null || index < 0 || !matches(sub.words(), args) || !permitted(sub, sender)) {
                continue;
            }
            String[] tokens = completion.value().split(" ");
            if (index >= tokens.length) {
                return List.of();
            }
            List<String> options;
            if (tokens[index].equals("@players")) {
                options = Bukkit.getServer().getOnlinePlayers().stream().map(Player::getName).toList();
            } else {
                // Any token other than @players is read as @range:min-max, so a literal or any
                // other @ token breaks here. ACF, by contrast, also offers literal options
                // separated by | and many other completion handlers.
                String[] range = tokens[index].substring("@range:".length()).split("-");
                options = IntStream.rangeClosed(Integer.parseInt(range[0]), Integer.parseInt(range[1]))
                        .mapToObj(String::valueOf).toList();
            }
            String typed = args[args.length - 1].toLowerCase(Locale.ROOT);
            return options.stream().filter(option -> option.toLowerCase(Locale.ROOT).startsWith(typed)).toList();
        }
        return List.of();
    }
}
