// Stand-in for the document-scanning SDK's recognizer base class: a recognizer's settings and the result of its
// last scan. It is Parcelable so that both travel to the stand-in scanning screen and back (RecognizerBundle),
// and it signs its result as JSON: payload, lowercase hex SHA-256 of the payload's UTF-8 bytes, version 1.
package com.microblink.entities.recognizers;

import android.os.Parcelable;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Recognizer<R> implements Parcelable {
    /** What a recognizer made of the document the stand-in camera sees. */
    public enum Outcome {
        RECOGNIZED,
        /** The document's class is refused by the recognizer's class filter. */
        UNSUPPORTED_DOCUMENT,
        /** The recognizer never completes on this document, so the scan times out. */
        RECOGNITION_TIMEOUT
    }

    R result;

    protected Recognizer(R emptyResult) {
        this.result = emptyResult;
    }

    public R getResult() {
        return result;
    }

    protected void setResult(R result) {
        this.result = result;
    }

    /**
     * Does this recognizer's work on the document described by the file (the format is described in
     * com.microblink.activity.DocumentScanActivity). The result is replaced only when the outcome is RECOGNIZED.
     *
     * @throws IOException, JSONException or IllegalArgumentException when the file or a file it names is
     *     missing, unreadable or not in the format
     */
    public abstract Outcome recognize(File documentFile) throws IOException, JSONException;

    /** The compact JSON text that describes the current result and is signed. */
    protected abstract String payload() throws JSONException;

    public SignedJson toSignedJson() throws JSONException {
        return new SignedJson(payload());
    }

    protected static byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static final class SignedJson {
        private final String payload;
        private final String signature;

        SignedJson(String payload) {
            this.payload = payload;
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(payload.getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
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
}
