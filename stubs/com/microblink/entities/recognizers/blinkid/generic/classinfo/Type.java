// Stand-in for the document-scanning SDK's document type: NONE (unknown) or the kind of document.
package com.microblink.entities.recognizers.blinkid.generic.classinfo;

public enum Type {
    NONE, ID, PASSPORT, DRIVER_LICENSE, RESIDENCE_PERMIT
}
