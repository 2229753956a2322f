/*
 * Abstracts map creation; YamlSerializer.serialize receives one for building its output.
 */
package wellelio.jalvenex.libs.utils.supplier;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface MapSupplier {
    @NotNull <K, V> Map<K, V> supply(int size);
}
