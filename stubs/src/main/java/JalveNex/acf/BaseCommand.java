// Stand-in for the command framework (not the real ACF): a class of annotated command handlers; inner
// classes that extend it with @Subcommand hold nested subcommands.
package JalveNex.acf;

public abstract class BaseCommand {
}
