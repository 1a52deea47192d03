// Stand-in for the liveness SDK's StringsUIOptions: scan settings that set the overlay's texts.
package com.microblink.liveness.uisettings.options;

public interface StringsUIOptions<S> {
    void setStrings(S strings);
}
