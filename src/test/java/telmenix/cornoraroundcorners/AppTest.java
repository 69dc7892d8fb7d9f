/*
 * Base for the Robolectric tests. It gives each subclass the test Application, plus helpers that
 * run queued main-looper work, click views, launch MainActivity in a chosen onboarding state, and
 * read back the windows, notifications and alarms the app has made. A test calls launch or
 * launchMainMenu first, drives the UI through click and idle, then inspects the shadows. After
 * each test, dropSingletons clears the shared instances so the next test builds them on its own
 * Application.
 */
package telmenix.cornoraroundcorners;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import com.design.preferenceshelper.PreferencesHelper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import telmenix.cornoraroundcorners.activities.MainActivity;
import telmenix.cornoraroundcorners.data.PrefsRepository;
import telmenix.cornoraroundcorners.services.CornersAccessibilityService;
import telmenix.cornoraroundcorners.utils.DatabaseRepository;
import telmenix.cornoraroundcorners.utils.ServiceRestartHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test in a fresh app, as the singletons that hold a Context are dropped after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropSingletons() throws Exception {
        // Reflection sets each class's static field to null. LocalBroadcastManager's field is
        // mInstance and the others are instance. If one of these fields is renamed,
        // getDeclaredField throws and every test fails in teardown.
        for (Class<?> type : new Class<?>[]{DatabaseRepository.class, PrefsRepository.class, ServiceRestartHelper.class, LocalBroadcastManager.class}) {
            Field instance = type.getDeclaredField(type == LocalBroadcastManager.class ? "mInstance" : "instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    protected static void idle() {
        // Runs every task queued on the main looper, so posted work such as fragment transactions
        // and broadcast delivery is done before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    protected static Fragment screen(MainActivity activity) {
        // This is whichever fragment fills the activity_main_root container at the moment, so it
        // changes as screens are replaced.
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_root);
    }

    protected PreferencesHelper prefs() {
        return PrefsRepository.getInstance(app);
    }

    protected ActivityController<MainActivity> launch() {
        // setup takes the activity through create, start and resume, and idle then runs whatever
        // those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    protected MainActivity launchMainMenu(boolean accessibilityEnabled) {
        return launchMainMenuController(accessibilityEnabled).get();
    }

    /** The onboarding done, with the accessibility service on or refused. */
    protected ActivityController<MainActivity> launchMainMenuController(boolean accessibilityEnabled) {
        // These two flags skip the intro and the accessibility prompt, and the overlay grant skips
        // that step, so the main menu is the first screen.
        prefs().setValue("ONBOARDING_INTRO_SHOWN", true);
        prefs().setValue("ONBOARDING_ACCESSIBILITY_REFUSED", true);
        ShadowSettings.setCanDrawOverlays(true);
        if (accessibilityEnabled) {
            enableAccessibilityService();
        }
        return launch();
    }

    protected void enableAccessibilityService() {
        // Another entry comes first, so a check that compares the whole string fails and only one
        // that splits the colon-separated list finds the service.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.app/.Service:" + new ComponentName(app, CornersAccessibilityService.class).flattenToString());
    }

    /** The overlay's corners: the image views among the windows. */
    protected List<View> cornerViews() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> corners = new ArrayList<>();
        for (View view : windowManager.getViews()) {
            if (view instanceof ImageView) {
                corners.add(view);
            }
        }
        return corners;
    }

    protected ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    protected ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // An alarm is matched by the class name of the component in its saved intent; the
            // first match is returned, and null means no alarm targets that receiver.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }
}
