/*
 * Escapes a String, with a variant that takes and returns an Appendable.
 */
package wellelio.jalvenex.libs.libs.org.snakeyaml.engine.external.com.google.gdata.util.common.base;

public interface Escaper {

    String escape(String s);

    Appendable escape(Appendable a);
}
