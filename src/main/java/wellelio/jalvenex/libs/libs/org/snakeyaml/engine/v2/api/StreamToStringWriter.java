/*
 * StringWriter's inherited write and flush methods implement StreamDataWriter, collecting text in
 * memory.
 */
package wellelio.jalvenex.libs.libs.org.snakeyaml.engine.v2.api;

import java.io.StringWriter;

class StreamToStringWriter extends StringWriter implements StreamDataWriter {
}
