/*
 * Two-constant enum telling whether a node acts as key or value.
 */
package wellelio.jalvenex.libs.utils.format;

public enum NodeRole {
    KEY,
    VALUE
}
