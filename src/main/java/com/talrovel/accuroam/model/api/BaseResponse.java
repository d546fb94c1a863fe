/*
 * Reads a server reply from a stream into comma-separated lines, an optional trailing whitelist
 * parser, and common fields such as result code, working UUID and server key. Subclass
 * constructors call readResponse, which fills responseLines. When the ssid_list_update= marker is
 * reached, it hands the rest of the stream to WhitelistParser, then calls the subclass's
 * parseResponse. Whitelist entries are read later, on demand, from that same stream.
 */
package com.talrovel.accuroam.model.api;

import android.util.Base64;
import android.util.Log;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.exception.ResponseParseException;
import com.talrovel.accuroam.model.hotspot.WhitelistParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseResponse extends ParamMap {
    private static final String TAG = AppPreferences.getTag(BaseResponse.class);
    protected InputStream responseStream;
    /**
     * Holds the raw text between commas; readResponse fills it and parseResponse consumes it.
     */
    protected List responseLines;
    protected int resultCode = 0;
    protected String workingUuid = null;
    protected PublicKey serverKey = null;
    protected Integer serverKeyRev = null;
    /**
     * Set when the whitelist fails to parse, either during construction or when entries are read.
     */
    protected boolean parseFailed = false;
    protected String groupId = null;
    protected String workingUsername = null;
    protected int lastStatus = -1;
    private WhitelistParser whitelist;

    public BaseResponse(InputStream responseStream) {
        this.responseStream = responseStream;
    }

    /**
     * Accepts URL-safe Base64 by mapping '-' and '_' back to '+' and '/', then decodes an X.509
     * SubjectPublicKeyInfo RSA key. Malformed input throws IllegalArgumentException from Base64 or
     * InvalidKeySpecException from the key factory.
     */
    protected static PublicKey parseServerKey(String serverKeyBase64) throws NoSuchAlgorithmException, InvalidKeySpecException {
        String keyString = serverKeyBase64.replace('-', '+').replace('_', '/');
        byte[] publicKey = Base64.decode(keyString, 0);

        Log.d(TAG, "Parsing server key...");
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        PublicKey result = factory.generatePublic(keySpec);
        Log.d(TAG, "Server key hashcode :" + result.hashCode());
        return result;
    }

    protected abstract void parseResponse() throws NoSuchAlgorithmException, InvalidKeySpecException;

    public final String getWorkingUuid() {
        return workingUuid;
    }

    public final int getResultCode() {
        return resultCode;
    }

    public final PublicKey getServerKey() {
        return serverKey;
    }

    public final Integer getServerKeyRev() {
        return serverKeyRev;
    }

    public final boolean hasParseFailed() {
        return parseFailed;
    }

    public final String getGroupId() {
        return groupId;
    }

    public final String getWorkingUsername() {
        return workingUsername;
    }

    /**
     * Clears any earlier parameters and whitelist before reading, so the map reflects only this
     * reply.
     */
    protected final void readResponse() {
        try {
            String latest = null;
            whitelist = null;
            this.params.clear();
            this.responseLines = new ArrayList();
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            // Reads comma-separated lines until the end of the stream or the start of the whitelist
            readLines:
            {
                try {
                    do {
                        int charByte = this.responseStream.read();

                        if (charByte == -1) {
                            // Only text after the last comma is left to add; an empty stream adds none.
                            if (os.size() > 0) {
                                this.responseLines.add(os.toString());
                            }

                            this.responseStream.close();
                            break readLines;
                        }

                        os.write(charByte);
                        // latest is rebuilt after every byte so that both the comma and the marker
                        // can be tested.
                        latest = os.toString();

                        // A comma ends a line and is dropped; for example,
                        // result=0,working_uuid=x, yields the lines result=0 and working_uuid=x.
                        if (latest.endsWith(",")) {
                            this.responseLines.add(latest.substring(0, latest.length() - 1));
                            os.reset();
                        }
                    } while (!latest.endsWith("ssid_list_update="));

                    // Reached only when the accumulated text ends with ssid_list_update=. The
                    // marker text stays in os and is not added to responseLines, and the stream
                    // stays open for the parser.
                    this.whitelist = new WhitelistParser(this.responseStream);
                } catch (ResponseParseException ex) {
                    this.parseFailed = true;

                    Log.e(TAG, ex.getMessage() + ". Error while parsing whitelist.", ex);

                    this.responseStream.close();
                }
            }

            // Runs even after a whitelist failure, so common fields are still parsed from the
            // lines read so far.
            this.parseResponse();
        } catch (Throwable throwable) {
            // IOExceptions and key-parsing exceptions leave through sneakyThrow, so they reach
            // callers without a throws clause.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Reads hotspots from the whitelist stream. An IOException gives an empty list and sets
     * parseFailed. hasWhitelist must be true, since the field is null otherwise.
     */
    public final List getWhitelistEntries() {
        List result;

        try {
            result = this.whitelist.readHotspots();
        } catch (IOException ex) {
            this.parseFailed = true;
            Log.e(TAG, ex.getMessage() + ". Error while parsing whitelist.", ex);
            result = new ArrayList();
        }

        return result;
    }

    public final WhitelistParser getWhitelist() {
        return whitelist;
    }

    public final boolean hasWhitelist() {
        return whitelist != null;
    }

    public final void closeStream() {
        try {
            this.responseStream.close();
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage() + ". Error while closing response stream.", ex);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged; the declared
        // RuntimeException is never actually returned.
        throw (T) thrown;
    }
}
