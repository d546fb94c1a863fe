package com.brisanix.wispr.client;

/**
 * Small XML extractor class that extracts required WISPAccessGatewayParam.
 */
public final class XmlExtractor {

    /**
     * There is no '>' here, so the tag is found even with attributes or namespace declarations.
     */
    private final static String OPEN = "<WISPAccessGatewayParam";

    private final static String CLOSE = "</WISPAccessGatewayParam>";

    private final static String ESCAPED_AMPERSAND = "&amp;";

    public static String extractAccessGatewayParam(String data) {

        int from = data.indexOf(OPEN);
        // The search starts at the opening tag, so a closing tag earlier in the data is skipped.
        int closeIndex = data.indexOf(CLOSE, from);
        int to = closeIndex + CLOSE.length();

        String result = null;

        if (from >= 0 && closeIndex >= 0) {

            result = data.substring(from, to);

            // Escape bare ampersands unless the data is already escaped.
            if (!result.contains(ESCAPED_AMPERSAND)) {

                result = result.replaceAll("&", ESCAPED_AMPERSAND);
            }
        }

        return result;
    }
}
