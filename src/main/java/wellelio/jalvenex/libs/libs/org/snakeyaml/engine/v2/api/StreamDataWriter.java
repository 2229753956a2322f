package wellelio.jalvenex.libs.libs.org.snakeyaml.engine.v2.api;

public interface StreamDataWriter {

    /**
     * Write a str
     *
     * @param str data
     */
    void write(String str);

    /**
     * Write a specific range of characters from a string
     *
     * @param str    A String
     * @param off    Offset from which to start writing characters
     * @param length Number of characters to write
     */
    void write(String str, int off, int length);

    /**
     * No-op default, so writers holding no buffer need not override it.
     */
    default void flush() {
        // by default nothing should be done
    }
}
