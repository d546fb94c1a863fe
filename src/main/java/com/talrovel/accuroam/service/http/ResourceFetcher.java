package com.talrovel.accuroam.service.http;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.model.api.AuthResponse;
import com.talrovel.accuroam.model.api.ErrorResponse;
import com.talrovel.accuroam.model.api.ParamMap;
import com.talrovel.accuroam.util.WisprHttpClient;

import java.io.InputStream;
import java.net.URL;

/**
 * A class for pulling down remote WISPr resources referenced by URL.
 */
public class ResourceFetcher {
    /**
     * The tag to use when logging messags for this class.
     */
    private static final String tag = AppPreferences.getTag(ResourceFetcher.class);
    
    /**
     * Create a new instance of a {@link ResourceFetcher}.
     * @param timeout The timeout value for this {@link ResourceFetcher} .
     * @param url The base URL to which all resource requests will be made.
     * @param userAgent The user agent to send with resource requests.
     * @param clientVersion The client version appended to the user agent.
     */
    public ResourceFetcher(int timeout, URL url, String userAgent, String clientVersion) {
        // No argument is checked here. A null url fails only when a fetch is made.
        this.timeout = timeout;
        this.url = url;
        this.userAgent = userAgent;
        this.clientVersion = clientVersion;
    }

    /**
     * Fetch the {@link AuthResponse} corresponding to the given {@link ParamMap}.
     * @param params The parameters to pass along with this request.
     * @return An {@link AuthResponse} object corresponding to the response
     * that was retrieved from this request.
     */
    public final AuthResponse fetchModel(ParamMap params) {
        // A new WisprHttpClient is built per call from the stored timeout and user agent. params
        // must be non-null.
        InputStream stream = 
            new WisprHttpClient(this.timeout, this.userAgent, this.clientVersion).
            fetch(this.url.toExternalForm(), params.toNameValuePairs());
        // The stream is handed to AuthResponse, and this method does not close it.
        return new AuthResponse(stream);
    }
    
    /**
     * Fetch the {@link ErrorResponse} corresponding to the given {@link ParamMap}.
     * @param params The parameters to pass along with this request.
     * @return A {@link ErrorResponse} object corresponding to the response
     * that was retrieved from this request.
     */
    public final ErrorResponse fetchDocument(ParamMap params) {
        // Sends the same request as fetchModel; only the parser of the response differs.
        InputStream stream = 
            new WisprHttpClient(this.timeout, this.userAgent, this.clientVersion).
            fetch(this.url.toExternalForm(), params.toNameValuePairs());
        return new ErrorResponse(stream);
    }
    
    /** The timeout value for this {@link ResourceFetcher} . */
    private int timeout;
    
    /** The base URL to which all resource requests will be made. */
    private URL url;
    
    /** The user agent to send with resource requests. */
    private String userAgent;
    
    /** The client version appended to the user agent. */
    private String clientVersion;
}
