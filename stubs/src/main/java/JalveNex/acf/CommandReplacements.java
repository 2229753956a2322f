// Stand-in for the command framework (not the real ACF): %key tokens in command aliases and their values.
package JalveNex.acf;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandReplacements {
    private final Map<String, String> replacements = new LinkedHashMap<>();

    public void addReplacement(String key, String value) {
        replacements.put("%" + key, value);
    }

    String replace(String text) {
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            text = Pattern.compile(Pattern.quote(entry.getKey()), Pattern.CASE_INSENSITIVE).matcher(text)
                    .replaceAll(Matcher.quoteReplacement(entry.getValue()));
        }
        return text;
    }
}
