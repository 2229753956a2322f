/*
 * Abstracts set creation: implementations return a non-null set for a size.
 */
package wellelio.jalvenex.libs.utils.supplier;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface SetSupplier {
    @NotNull <T> Set<T> supply(int size);
}
