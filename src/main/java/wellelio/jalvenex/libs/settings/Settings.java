/*
 * Empty marker interface that declares no methods for implementers.
 */
package wellelio.jalvenex.libs.settings;

public interface Settings {
}
