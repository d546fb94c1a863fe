/*
 * Gathers the activation-specific fields of a WISPr response as the SAX parse runs. The base class
 * hands over text for every known element except message type, response code and delay. Each value
 * is appended, so reset must run before every new parse, or values from the previous response
 * would be joined onto the new ones.
 */
package com.brisanix.wispr.response;

/**
 * Handler for WISPr activation responses.
 */
public final class ActivationResponseHandler extends WisprResponseHandler {

    /**
     * Every field starts empty rather than null, so the getters can trim without a null check.
     */
    private String accessProcedure = "";

    private String accessLocation = "";

    private String loginUrl = "";

    private String abortLoginUrl = "";

    private String locationName = "";

    /**
     * The URL that ActivationClient follows when a response has type 110 and code 200.
     */
    private String nextUrl = "";

    public final String getLoginUrl() {

        return loginUrl.trim();
    }

    public final String getNextUrl() {

        return nextUrl.trim();
    }

    @Override
    public final void reset() {

        // Clears the base fields too, so one call readies the handler for the next response.
        super.reset();
        accessProcedure = "";
        accessLocation = "";
        loginUrl = "";
        abortLoginUrl = "";
        locationName = "";
        nextUrl = "";
    }

    @Override
    public final String toString() {

        StringBuilder result = new StringBuilder();

        result.append("WisprActivationResponseHandler{");
        result.append("accessProcedure: ").append(this.accessProcedure)
                .append(", ");
        result.append("accessLocation: ").append(this.accessLocation)
                .append(", ");
        result.append("locationName: ").append(this.locationName).append(", ");
        result.append("loginURL: ").append(this.loginUrl).append(", ");
        result.append("abortLoginURL: ").append(this.abortLoginUrl).append(", ");
        result.append(super.toString());
        result.append("}");
        return result.toString();
    }

    @Override
    public final void handleElement(String value, ResponseElement element) {

        // The parser can deliver one element's text in several chunks, which is why each case
        // appends. Elements with no field here, such as redirect, are ignored.
        switch (element) {

            case accessprocedure:
                accessProcedure += value;
                break;
            case loginurl:
                loginUrl += value;
                break;
            case abortloginurl:
                abortLoginUrl += value;
                break;
            case accesslocation:
                accessLocation += value;
                break;
            case locationname:
                locationName += value;
                break;
            case nexturl:
                nextUrl += value;
                break;
        }
    }
}
