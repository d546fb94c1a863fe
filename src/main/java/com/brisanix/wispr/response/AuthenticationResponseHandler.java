/*
 * Gathers the logoff URL, the results URL and the reply message from authentication responses.
 * Text is appended chunk by chunk, and reset clears all fields between parses. The getters trim
 * their values, so surrounding whitespace in the XML does not reach the client.
 */
package com.brisanix.wispr.response;

/**
 * Handler for WISPr authentication responses
 */
public final class AuthenticationResponseHandler extends WisprResponseHandler {

    private String logoffUrl = "";

    /**
     * AuthenticationClient polls this URL after a 201 response, and reuses the previous one when
     * this is empty.
     */
    private String loginResultsUrl = "";

    /**
     * Only toString shows this value.
     */
    private String replyMessage = "";

    public final String getLoginResultsUrl() {

        return loginResultsUrl.trim();
    }

    public final String getLogoffUrl() {

        return logoffUrl.trim();
    }

    @Override
    public final void reset() {

        super.reset();

        this.logoffUrl = "";
        this.loginResultsUrl = "";
        this.replyMessage = "";
    }

    @Override
    public final String toString() {

        StringBuilder result = new StringBuilder();

        result.append("WisprAuthenticationResponseHandler{");
        result.append("logoffURL: ").append(this.logoffUrl).append(", ");
        result.append("replyMessage: ").append(this.replyMessage).append(", ");
        result.append(super.toString());
        result.append("}");
        return result.toString();
    }

    @Override
    public final void handleElement(String value, ResponseElement element) {

        // Any element without a field here is ignored, such as nexturl, which only activation
        // uses.
        switch (element) {

            case logoffurl:
                logoffUrl += value;
                break;
            case loginresultsurl:
                loginResultsUrl += value;
                break;
            case replymessage:
                replyMessage += value;
                break;
        }
    }
}
