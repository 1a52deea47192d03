// Stand-in for the liveness SDK's Entity: the Java side of a native object (recognizer) and of its native result.
// The native context is owned by the entity; the state crosses a Parcel as the bytes its serialize() gives.
package com.microblink.liveness.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.liveness.secured.NativeLibraryLoader;

public abstract class Entity<T extends Entity.Result> implements Parcelable {

    static {
        NativeLibraryLoader.load();
    }

    private final long nativeContext;
    private final T result;

    protected Entity(long nativeContext, T result) {
        this.nativeContext = nativeContext;
        this.result = result;
        // the result lives inside this entity's native context: keep this entity alive while it is used
        result.owner = this;
    }

    /** Restores the entity and its result from the bytes that writeToParcel wrote (absent bytes keep the defaults). */
    protected Entity(long nativeContext, T result, Parcel in) {
        this(nativeContext, result);
        deserialize(in.createByteArray());
        result.deserialize(in.createByteArray());
    }

    protected final long getNativeContext() {
        return nativeContext;
    }

    public T getResult() {
        return result;
    }

    public abstract void consumeResultFrom(Entity other);

    protected abstract void destruct(long nativeContext);

    protected abstract byte[] serialize();

    protected abstract void deserialize(byte[] data);

    @Override
    public abstract Entity<T> clone();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(serialize());
        dest.writeByteArray(result.serialize());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void finalize() throws Throwable {
        destruct(nativeContext);
        super.finalize();
    }

    public static abstract class Result implements Parcelable {

        static {
            NativeLibraryLoader.load();
        }

        private final long nativeContext;
        /** The entity whose native context holds this result; null when the result owns its own context. */
        Object owner;

        protected Result(long nativeContext) {
            this.nativeContext = nativeContext;
        }

        public long getNativeContext() {
            return nativeContext;
        }

        protected void readFromParcel(Parcel in) {
            deserialize(in.createByteArray());
        }

        protected abstract byte[] serialize();

        protected abstract void deserialize(byte[] data);

        protected abstract void destruct(long nativeContext);

        @Override
        public abstract Result clone();

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByteArray(serialize());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        @SuppressWarnings("deprecation")
        protected void finalize() throws Throwable {
            if (owner == null) {
                destruct(nativeContext);
            }
            super.finalize();
        }
    }
}
