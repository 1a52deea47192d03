// Stand-in for the document-scanning SDK's document region (the part of a country that issued a document).
// The stand-in models no regions: every document is issued by a whole country, NONE.
package com.microblink.entities.recognizers.blinkid.generic.classinfo;

public enum Region {
    NONE
}
