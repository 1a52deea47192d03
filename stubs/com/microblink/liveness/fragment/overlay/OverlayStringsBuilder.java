// Stand-in for the liveness SDK's OverlayStringsBuilder: base of the overlay strings builders, a map from each
// key to its text, defaults read from the context's string resources.
package com.microblink.liveness.fragment.overlay;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class OverlayStringsBuilder<B extends OverlayStringsBuilder<B, K>, K extends Enum<K>> {
    private final Context context;
    private final Map<K, String> values = new HashMap<>();

    protected OverlayStringsBuilder(Context context) {
        this.context = context;
    }

    protected String getString(int resId) {
        return context.getString(resId);
    }

    @SuppressWarnings("unchecked")
    protected B putValue(K key, String value) {
        values.put(key, value);
        return (B) this;
    }

    protected String getValue(K key) {
        return values.get(key);
    }
}
