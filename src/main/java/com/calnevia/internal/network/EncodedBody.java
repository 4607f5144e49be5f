package com.calnevia.internal.network;

import android.util.Base64;

/**
 * A request body as sent, with the encrypted key that opens it (null when it is not encrypted).
 */
public class EncodedBody {
    private final byte[] secret;
    private final byte[] bytes;

    public EncodedBody(byte[] secret, byte[] bytes) {
        this.secret = secret;
        this.bytes = bytes;
    }

    /**
     * The encrypted key as Base64 text, for a header.
     */
    public String getSecret() {
        // NO_WRAP leaves out line breaks, which a header value can't hold. A null key gives null.
        return secret == null ? null : Base64.encodeToString(secret, Base64.NO_WRAP);
    }

    public byte[] getBytes() {
        return bytes;
    }
}
