/*
 * Declares a converter between objects and key-value maps: it reports the exact and parent classes
 * it handles, serializes using a map from a MapSupplier, and deserializes back.
 */
package wellelio.jalvenex.libs.serialization;

import wellelio.jalvenex.libs.utils.supplier.MapSupplier;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface YamlSerializer {

    @NotNull Set<@NotNull Class<?>> getSupportedClasses();

    @NotNull Set<@NotNull Class<?>> getSupportedParentClasses();

    @Nullable <T> Map<@NotNull Object, @Nullable Object> serialize(@NotNull T object, @NotNull MapSupplier mapSupplier);

    @Nullable Object deserialize(@NotNull Map<@NotNull Object, @Nullable Object> data);
}
