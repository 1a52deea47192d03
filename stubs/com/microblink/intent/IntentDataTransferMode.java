// Stand-in for the document-scanning SDK's IntentDataTransferMode: how recognizer data travels between screens.
// The stand-in always carries it inside the intent; the mode is only kept by MicroblinkSDK.
package com.microblink.intent;

public enum IntentDataTransferMode {
    PERSISTED_OPTIMISED
}
