// Stand-in for the document-scanning SDK's licence error: thrown by every MicroblinkSDK licence call,
// since the stand-in accepts no licence key or file.
package com.microblink;

public class InvalidLicenceKeyException extends RuntimeException {
    public InvalidLicenceKeyException(String message) {
        super(message);
    }
}
