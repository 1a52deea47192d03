// Stand-in for the document-scanning SDK's recognizer bundle: carries recognizers (settings and results) in an
// intent to the stand-in scanning screen and back. They travel as parcel bytes, so the screen works on copies
// even within one process, and loadFromIntent refills this bundle's own recognizer instances with the results.
package com.microblink.entities.recognizers;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class RecognizerBundle {
    private static final String EXTRA_RECOGNIZERS = "com.microblink.entities.recognizers.RecognizerBundle";

    private final Recognizer<?>[] recognizers;

    public RecognizerBundle(Recognizer<?>... recognizers) {
        this.recognizers = recognizers;
    }

    public Recognizer<?>[] getRecognizers() {
        return recognizers;
    }

    public void saveToIntent(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelableArray(recognizers, 0);
            intent.putExtra(EXTRA_RECOGNIZERS, parcel.marshall());
        } finally {
            parcel.recycle();
        }
    }

    /** Returns new instances of the recognizers saved in the intent, or null when it holds none. */
    public static RecognizerBundle readFromIntent(Intent intent) {
        byte[] bytes = intent.getByteArrayExtra(EXTRA_RECOGNIZERS);
        if (bytes == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            Parcelable[] saved = parcel.readParcelableArray(Recognizer.class.getClassLoader());
            Recognizer<?>[] recognizers = new Recognizer<?>[saved.length];
            for (int i = 0; i < saved.length; i++) {
                recognizers[i] = (Recognizer<?>) saved[i];
            }
            return new RecognizerBundle(recognizers);
        } finally {
            parcel.recycle();
        }
    }

    /** Puts the results saved in the intent into this bundle's recognizers, in order; their settings stay. */
    public void loadFromIntent(Intent intent) {
        RecognizerBundle saved = readFromIntent(intent);
        if (saved == null) {
            return;
        }
        for (int i = 0; i < recognizers.length && i < saved.recognizers.length; i++) {
            if (recognizers[i].getClass() == saved.recognizers[i].getClass()) {
                copyResult(recognizers[i], saved.recognizers[i]);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <R> void copyResult(Recognizer<R> to, Recognizer<?> from) {
        to.result = (R) from.result;
    }
}
