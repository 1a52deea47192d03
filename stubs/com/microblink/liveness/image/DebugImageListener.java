// Stand-in for the liveness SDK's DebugImageListener: a listener that travels in the scan settings' intent.
package com.microblink.liveness.image;

import android.os.Parcelable;

public interface DebugImageListener extends Parcelable {
}
