/*
 * StringWriter's inherited write and flush methods implement StreamDataWriter for this package, so
 * written text accumulates in memory.
 */
package wellelio.jalvenex.libs.libs.org.snakeyaml.engine.v2.api.lowlevel;

import wellelio.jalvenex.libs.libs.org.snakeyaml.engine.v2.api.StreamDataWriter;

import java.io.StringWriter;

class StreamToStringWriter extends StringWriter implements StreamDataWriter {
}
