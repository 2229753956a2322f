/*
 * Reads a document's version from its version section, with a flag for snake-case keys, gives the
 * first version, and may copy a version ID from a source section, which by default does nothing.
 */
package wellelio.jalvenex.libs.dvs.versioning;

import wellelio.jalvenex.libs.block.implementation.Section;
import wellelio.jalvenex.libs.dvs.Version;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Versioning {

    @Nullable
    Version getDocumentVersion(@NotNull Section versionSection, boolean snakeCase);

    default void updateVersionID(@NotNull Section versionSection, @NotNull Section source) {
        // By default, does nothing.
    }

    @NotNull
    Version getFirstVersion();

}
