// Stand-in for the liveness SDK's signed result JSON: the payload text, its signature (lowercase hex SHA-256
// of the payload's UTF-8 bytes, a digest without a key) and the signature version 1.
package com.microblink.liveness.entities.recognizers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignedPayload {
    private final String payload;
    private final String signature;

    SignedPayload(String payload) {
        this.payload = payload;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(payload.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            this.signature = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getPayload() {
        return payload;
    }

    public String getSignature() {
        return signature;
    }

    public int getSignatureVersion() {
        return 1;
    }
}
