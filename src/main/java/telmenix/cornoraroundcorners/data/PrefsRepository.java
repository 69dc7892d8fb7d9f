/*
 * Builds the shared PreferencesHelper over the file "prefs" on the first call and returns that
 * same helper on every later call.
 */
package telmenix.cornoraroundcorners.data;

import android.content.Context;

import com.design.preferenceshelper.PreferencesHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one PreferencesHelper, with a default for each key that the app reads.
 */
public class PrefsRepository {
    private static PreferencesHelper instance;

    public static PreferencesHelper getInstance(Context context) {
        if (instance == null) {
            Map<String, Object> defaultValues = new HashMap<>();
            // Every default is a Boolean, which CornersService casts getValue's result to.
            defaultValues.put("OVERLAY_SETTING_ENABLED", false);
            defaultValues.put("ONBOARDING_INTRO_SHOWN", false);
            defaultValues.put("ONBOARDING_ACCESSIBILITY_REFUSED", false);
            defaultValues.put("TIMED_RATE_NOTIFICATION_INITIALIZED", false);
            // The status notification is the only control of the general corner state.
            defaultValues.put("CONTROL_NOTIFICATION_ENABLED", true);
            // The application context is kept rather than the caller's, so the static helper never
            // holds on to an Activity.
            instance = new PreferencesHelper(context.getApplicationContext(), "prefs", defaultValues);
        }
        return instance;
    }
}
