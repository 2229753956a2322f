/*
 * Abstracts list creation: implementations return a non-null list for a size.
 */
package wellelio.jalvenex.libs.utils.supplier;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ListSupplier {
    @NotNull <T> List<T> supply(int size);
}
