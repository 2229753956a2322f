// Stand-in for the command framework's locales (not the real ACF): the type of a message key; the plug-in calls none of its members.
package wellelio.jalvenex.locales;

public final class MessageKey {
}
