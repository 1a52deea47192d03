package com.microblink.liveness.uisettings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

/**
 * Utility class for starting activity and handling its result
 */
public abstract class ActivityRunner {

    /**
     * The key for retrieving exception from the result intent of the scanning activity
     * in case that an internal exception was thrown during scanning.
     */
    public static final String EXTRA_SCAN_EXCEPTION = "com.microblink.liveness.scanexception";


    /**
     * Starts scanning activity using an activity object.
     *
     * @param activity
     *      {@link Activity} from which the scanning will be started
     * @param requestCode
     *      if greater or equal to zero, then this code will be returned in {@link Activity#onActivityResult(int, int, Intent)}
     *      when the scan activity completes
     * @param uiSettings
     *      {@link UISettings} object containing all settings needed to successfully start
     *      and run the scanning session
     */
    public static void startActivityForResult(Activity activity, int requestCode, UISettings uiSettings) {
        // The settings pick the activity to start, so one runner serves every kind of settings.
        Intent intent = new Intent(activity, uiSettings.getTargetActivity());
        // Must run before the start call: the started activity rebuilds its settings from this
        // intent.
        uiSettings.saveToIntent(intent);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts scanning activity using a {@link Fragment} object.
     *
     * @param fragment
     *      {@link Fragment} from which the scanning will be started
     * @param requestCode
     *      if greater or equal to zero, then this code will be returned in {@link Activity#onActivityResult(int, int, Intent)}
     *      when the scan activity completes
     * @param uiSettings
     *      {@link UISettings} object containing all settings needed to successfully start
     *      and run the scanning session
     */
    public static void startActivityForResult(Fragment fragment, int requestCode, UISettings uiSettings) {
        // The fragment must be attached to an activity, which supplies the context for the intent.
        Intent intent = new Intent(fragment.getActivity(), uiSettings.getTargetActivity());
        uiSettings.saveToIntent(intent);

        // Starting through the fragment sends the result to the fragment's onActivityResult, not
        // the host activity's.
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts scanning activity using an {@link androidx.fragment.app.Fragment} object.
     *
     * @param fragment
     *      {@link androidx.fragment.app.Fragment} from which the scanning will be started
     * @param requestCode
     *      if greater or equal to zero, then this code will be returned in {@link Activity#onActivityResult(int, int, Intent)}
     *      when the scan activity completes
     * @param uiSettings
     *      {@link UISettings} object containing all settings needed to successfully start
     *      and run the scanning session
     */
    public static void startActivityForResult(androidx.fragment.app.Fragment fragment, int requestCode, UISettings uiSettings) {
        // Same rule as the platform fragment: it needs an attached activity for the context.
        Intent intent = new Intent(fragment.getActivity(), uiSettings.getTargetActivity());
        uiSettings.saveToIntent(intent);

        // The result goes to this androidx fragment's onActivityResult.
        fragment.startActivityForResult(intent, requestCode);
    }
}
