/*
 * Covers the settings screens: the general notification switch, the individual list of launcher
 * apps with their stored per-app switches, and the options screen of one app. Apps are installed
 * into the shadow package manager with a launcher filter, and records are written straight to
 * DatabaseRepository. Results are read back from preferences, notifications, stored records and
 * the corner windows.
 */
package telmenix.cornoraroundcorners;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import telmenix.cornoraroundcorners.activities.MainActivity;
import telmenix.cornoraroundcorners.fragments.IndividualSettingsFragment;
import telmenix.cornoraroundcorners.fragments.InstalledAppOptionsFragment;
import telmenix.cornoraroundcorners.models.RoundableInfo;
import telmenix.cornoraroundcorners.services.CornersAccessibilityService;
import telmenix.cornoraroundcorners.services.CornersService;
import telmenix.cornoraroundcorners.utils.DatabaseRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.setupService;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    @Test
    public void notificationSwitchStoresTheSettingAndShowsOrRemovesTheNotification() {
        // The running service posts notification id 1 before the settings screen changes anything.
        setupService(CornersService.class);
        assertNotNull(notifications().getNotification(1));
        MainActivity activity = launchMainMenu(false);
        click(screen(activity).getView(), R.id.general_settings_button);
        View root = screen(activity).getView();
        // The ad container must hold exactly one child view.
        assertEquals(1, ((LinearLayout) root.findViewById(R.id.adView)).getChildCount());
        SwitchCompat notificationSwitch = (SwitchCompat) root.findViewById(R.id.notification_option).findViewById(R.id.boolean_option_switch);
        assertTrue(notificationSwitch.isChecked());

        // Each click flips CONTROL_NOTIFICATION_ENABLED and removes or restores notification 1 at
        // once.
        notificationSwitch.performClick();
        idle();
        assertEquals(false, prefs().getValue("CONTROL_NOTIFICATION_ENABLED"));
        assertNull(notifications().getNotification(1));
        notificationSwitch.performClick();
        idle();
        assertEquals(true, prefs().getValue("CONTROL_NOTIFICATION_ENABLED"));
        assertNotNull(notifications().getNotification(1));
    }

    @Test
    public void individualSettingsListsTheLauncherAppsWithTheirStoredSwitches() throws Exception {
        installLauncherApp("com.example.other");
        RoundableInfo other = new RoundableInfo();
        other.identifier = "com.example.other";
        other.isCustom = true;
        // A custom record with corners off, so this app's row must show its switch unchecked.
        other.areCornersEnabled = false;
        other._id = other.hashCode();
        // The record is written before launch, so the list finds it on its first load.
        DatabaseRepository.getInstance(app).put(other).blockingGet();

        ActivityController<MainActivity> controller = launchMainMenuController(true);
        MainActivity activity = controller.get();
        click(screen(activity).getView(), R.id.individual_settings_button);
        RecyclerView list = (RecyclerView) screen(activity).getView().findViewById(R.id.recycler_view_installed_apps);
        // The list is loaded on a thread of its own, then handed to the main looper.
        for (long end = System.currentTimeMillis() + 10000; list.getAdapter() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle();
        }
        idle();
        // The two rows are this app, which also has a launcher entry, and com.example.other.
        assertEquals(2, list.getAdapter().getItemCount());

        // The user leaves and returns after installing an app: until the reload is handed over,
        // the list on screen keeps the rows it was given.
        installLauncherApp("com.example.third");
        controller.pause().resume();
        // Joining every thread whose class is nested in IndividualSettingsFragment waits out the
        // background load, so the counts before and after idle separate the load from the handoff.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(IndividualSettingsFragment.class.getName() + "$")) {
                thread.join();
            }
        }
        assertEquals(2, list.getAdapter().getItemCount());
        idle();
        assertEquals(3, list.getAdapter().getItemCount());
        View ownRow = row(list, app.getString(R.string.app_name));
        // This app has no stored record, yet its switch shows on; the custom record keeps the
        // other app's switch off.
        assertTrue(((SwitchCompat) ownRow.findViewById(R.id.switch_apply)).isChecked());
        assertFalse(((SwitchCompat) row(list, "com.example.other").findViewById(R.id.switch_apply)).isChecked());

        // Turning a switch off writes a custom record under the package's hash code with corners
        // disabled.
        ownRow.findViewById(R.id.switch_apply).performClick();
        idle();
        RoundableInfo stored = DatabaseRepository.getInstance(app).get(RoundableInfo.class, app.getPackageName().hashCode()).blockingFirst();
        assertTrue(stored.isCustom);
        assertFalse(stored.areCornersEnabled);
        // Clicking the row itself, not its switch, opens the options screen for that app.
        ownRow.performClick();
        idle();
        assertTrue(screen(activity) instanceof InstalledAppOptionsFragment);
    }

    /**
     * Installs the package and gives it an activity with a MAIN and LAUNCHER filter, which is what
     * a launcher-intent query matches.
     */
    private void installLauncherApp(String packageName) {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageManager.installPackage(packageInfo);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    private static View row(RecyclerView list, String name) {
        // Only rows attached as children at the moment are searched, and a name that is not found
        // fails the test with an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.text_view_app_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void appOptionsScreenStoresTheAppsOwnSettingAndTheCornersFollow() {
        MainActivity activity = launchMainMenu(true);
        setupService(CornersService.class);
        // This app is brought to the front through the accessibility service, so its own setting
        // decides the corners.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(app.getPackageName());
        setupService(CornersAccessibilityService.class).onAccessibilityEvent(event);
        // onSelectedApp opens the options screen directly, titled with the app's label.
        activity.onSelectedApp(app.getPackageName());
        idle();
        View root = screen(activity).getView();
        assertEquals(app.getString(R.string.app_name), ((TextView) root.findViewById(R.id.app_bar_title)).getText().toString());
        SwitchCompat cornersSwitch = (SwitchCompat) root.findViewById(R.id.corners_option).findViewById(R.id.boolean_option_switch);
        assertTrue(cornersSwitch.isChecked());
        assertEquals(View.VISIBLE, cornerViews().get(0).getVisibility());

        // Switching off stores a custom record with corners disabled and hides the corner window
        // at once, because this app is in front.
        cornersSwitch.performClick();
        idle();
        RoundableInfo stored = DatabaseRepository.getInstance(app).get(RoundableInfo.class, app.getPackageName().hashCode()).blockingFirst();
        assertTrue(stored.isCustom);
        assertFalse(stored.areCornersEnabled);
        assertEquals(View.GONE, cornerViews().get(0).getVisibility());
    }
}
