package wellelio.jalvenex.libs.libs.org.snakeyaml.engine.v2.api;

import java.io.Serializable;

/**
 * Tag interface to create type-safe heterogeneous parameter maps.
 */
public interface SettingKey extends Serializable {

}
