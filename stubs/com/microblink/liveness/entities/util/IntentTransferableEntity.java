// Stand-in for the liveness SDK's IntentTransferableEntity: carries an Entity through an Intent as the bytes of
// a marshalled Parcel (so both sides always hold their own copy, in one process or two). Loading into a holder
// that already has its entity updates that same entity with the loaded result (consumeResultFrom).
// saveState keeps a copy of the entity for a screen that is rebuilt from the same intent (same launch token).
package com.microblink.liveness.entities.util;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.liveness.entities.Entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class IntentTransferableEntity<T extends Entity> implements Parcelable {

    private static final Map<String, byte[]> SAVED_STATES = new HashMap<>();

    private T entity;
    /** Token of the intent this holder was loaded from; names its saved state. */
    private String launchToken;

    protected IntentTransferableEntity() {
    }

    protected IntentTransferableEntity(T entity) {
        this.entity = entity;
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    protected IntentTransferableEntity(Parcel in) {
        entity = (T) in.readParcelable(getClass().getClassLoader());
    }

    protected abstract String getWrapperId();

    protected abstract Parcelable.Creator<? extends IntentTransferableEntity<T>> getCreator();

    protected T getEntity() {
        return entity;
    }

    public boolean existsInIntent(Intent intent) {
        return intent.hasExtra(getWrapperId());
    }

    public void saveToIntent(Intent intent) {
        intent.putExtra(getWrapperId(), marshall());
        intent.putExtra(getWrapperId() + ".token", UUID.randomUUID().toString());
    }

    public void loadFromIntent(Intent intent) {
        byte[] data = intent.getByteArrayExtra(getWrapperId());
        if (data == null) {
            throw new IllegalStateException("The intent holds no " + getWrapperId());
        }
        if (entity == null) {
            launchToken = intent.getStringExtra(getWrapperId() + ".token");
            byte[] saved = SAVED_STATES.get(launchToken);
            entity = unmarshall(saved != null ? saved : data);
        } else {
            entity.consumeResultFrom(unmarshall(data));
        }
    }

    public void saveState() {
        if (launchToken != null) {
            SAVED_STATES.put(launchToken, marshall());
        }
    }

    public void clearSavedState() {
        SAVED_STATES.remove(launchToken);
    }

    private byte[] marshall() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    private T unmarshall(byte[] data) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            IntentTransferableEntity<T> loaded = getCreator().createFromParcel(parcel);
            return loaded.entity;
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(entity, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
