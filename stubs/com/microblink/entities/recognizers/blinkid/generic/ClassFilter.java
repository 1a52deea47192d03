// Stand-in for the document-scanning SDK's class filter: decides whether the recognizer accepts a document
// class. It is Parcelable because it travels to the scanning screen inside the recognizer.
package com.microblink.entities.recognizers.blinkid.generic;

import android.os.Parcelable;

import com.microblink.entities.recognizers.blinkid.generic.classinfo.ClassInfo;

public interface ClassFilter extends Parcelable {
    /** Returns true when a document of this class may be recognized. */
    boolean classFilter(ClassInfo classInfo);
}
