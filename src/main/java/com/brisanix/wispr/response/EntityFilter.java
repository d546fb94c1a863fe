package com.brisanix.wispr.response;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.brisanix.wispr.util.StringUtils;

/**
 * Filters out unknown XML entities and stray '&' characters before the data is
 * parsed.
 */
public final class EntityFilter {

    /*
     * List of integers that indicate position of characters that are
     * marked for removal.
     */
    private List markedIndexes;

    /*
     * List of known XML entity strings.
     */
    private List knownEntities = new ArrayList();

    /**
     * The loop variable i is boxed to Integer, so contains compares by value against the indexes
     * added in markRange.
     */
    private String removeMarked(String input) {

        StringBuilder out = new StringBuilder();
        char chars[] = input.toCharArray();

        for (int i = 0; i < chars.length; ++i) {

            if (!this.markedIndexes.contains(i)) {
                out.append(chars[i]);
            }
        }

        return out.toString();
    }

    private void markRange(int from, int to, String source) {

        // A one-character range marks a lone '&'. That is never a known entity, so it is always
        // removed.
        if (to >= from) {

            String entity = source.substring(from, to + 1);

            // Example: in "a &nbsp; b", indexes 2 through 7 are removed, leaving "a  b". "&amp;"
            // would be kept.
            if (!this.knownEntities.contains(entity)) {

                for (int i = from; i <= to; ++i) {
                    this.markedIndexes.add(i);
                }
            }
        }
    }

    public final InputStream sanitize(InputStream input) throws IOException {

        String source = StringUtils.readToString(input);
        String stringOutput = null;

        if (source != null) {

            // Rebuilt on every call, so marks from an earlier input do not carry over.
            this.markedIndexes = new ArrayList();
            char chars[] = source.toCharArray();
            // Integer.MAX_VALUE means no '&' is currently open.
            int lastAmpersandIndex = Integer.MAX_VALUE;

            for (int i = 0; i < chars.length; ++i) {

                // Example: in "x & y &lt;", the first '&' is removed when the second one opens,
                // giving "x  y &lt;".
                if (chars[i] == '&') {

                    // The previous ampersand was not closed by ';', mark it
                    // for removal.
                    if (lastAmpersandIndex < Integer.MAX_VALUE) {
                        markRange(lastAmpersandIndex, lastAmpersandIndex, source);
                    }

                    lastAmpersandIndex = i;
                }

                // A ';' with no open '&' is kept as ordinary text.
                if (chars[i] == ';') {

                    if (lastAmpersandIndex < Integer.MAX_VALUE) {

                        // Mark all characters of the entity, unless it is a
                        // known XML entity.
                        markRange(lastAmpersandIndex, i, source);

                        lastAmpersandIndex = Integer.MAX_VALUE;
                    }
                }
            }

            // Input ended without finding ';'. Mark the ampersand for removal.
            if (lastAmpersandIndex < Integer.MAX_VALUE) {

                markRange(lastAmpersandIndex, lastAmpersandIndex, source);
            }

            // Append all characters which are not marked for removal.
            stringOutput = removeMarked(source);
        }

        return StringUtils.toInputStream(stringOutput);
    }

    /**
     * Only these five entities survive. Numeric references such as "&#38;" are removed whole.
     */
    public EntityFilter() {

        super();

        this.knownEntities.add("&lt;");
        this.knownEntities.add("&gt;");
        this.knownEntities.add("&amp;");
        this.knownEntities.add("&apos;");
        this.knownEntities.add("&quot;");
    }
}
