package wellelio.jalvenex.libs.libs.org.snakeyaml.engine.v2.api;

import wellelio.jalvenex.libs.libs.org.snakeyaml.engine.v2.nodes.Node;

/**
 * Represents Java instance to a Node
 */
public interface RepresentToNode {
    /**
     * Turns one Java object into its YAML node.
     */
    Node representData(Object data);
}
