/*
 * Lets an implementer expose its associated MessageKey through one getter.
 */
package wellelio.jalvenex.locales;

public interface MessageKeyProvider {
    MessageKey getMessageKey();
}
