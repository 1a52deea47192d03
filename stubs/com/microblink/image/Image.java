// Stand-in for the document-scanning SDK's image: the encoded bytes (PNG or JPEG, as the stand-in camera read
// them from a file), decoded on demand.
package com.microblink.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

public final class Image implements Parcelable {
    private final byte[] encoded;

    public Image(byte[] encoded) {
        this.encoded = encoded;
    }

    /** Returns null when the bytes are not a picture BitmapFactory can decode. */
    public Bitmap convertToBitmap() {
        return BitmapFactory.decodeByteArray(encoded, 0, encoded.length);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encoded);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source.createByteArray());
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
