/*
 * Checks CornersService and CornersAccessibilityService together. The four corner windows follow
 * local broadcasts, the stored settings for the app in front, and the notification's toggle, and
 * the services schedule a restart alarm and a rate reminder. The helpers run the main looper after
 * acting, so the services have reacted before the next assert.
 */
package telmenix.cornoraroundcorners;

import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.design.scheduled_alarms.utils.ScheduledAlarmHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import telmenix.cornoraroundcorners.activities.CornersStatusChangeActivity;
import telmenix.cornoraroundcorners.broadcast_receivers.ServiceRestartBroadcastReceiver;
import telmenix.cornoraroundcorners.models.RoundableInfo;
import telmenix.cornoraroundcorners.services.CornersAccessibilityService;
import telmenix.cornoraroundcorners.services.CornersService;
import telmenix.cornoraroundcorners.utils.DatabaseRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.setupService;
import static org.robolectric.Shadows.shadowOf;

public class CornersServiceTest extends AppTest {

    private void broadcast(String action) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action));
        idle();
    }

    private void bringToFront(CornersAccessibilityService accessibilityService, String packageName) {
        // A window state change carrying a package name is how the accessibility service learns
        // which app is in front.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        accessibilityService.onAccessibilityEvent(event);
        idle();
    }

    private void store(String identifier, boolean isCustom, boolean areCornersEnabled) {
        RoundableInfo roundableInfo = new RoundableInfo();
        roundableInfo.identifier = identifier;
        roundableInfo.isCustom = isCustom;
        roundableInfo.areCornersEnabled = areCornersEnabled;
        // The tests read records back by identifier.hashCode(), so they rely on this id matching
        // that value. The corners react right after the broadcast that follows the write.
        roundableInfo._id = roundableInfo.hashCode();
        DatabaseRepository.getInstance(app).put(roundableInfo).blockingGet();
        broadcast("UPDATE_ROUNDABLE_INFOS_LIST_ACTION");
    }

    private int cornersShown() {
        int shown = 0;
        for (View corner : cornerViews()) {
            // Only visible windows are counted, because a hidden corner stays in the window list
            // while REMOVE_VIEWS_ACTION takes the views out entirely.
            shown += corner.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void cornersFollowTheBroadcastsAndTheFrontAppsSetting() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        setupService(CornersService.class);
        CornersAccessibilityService accessibilityService = setupService(CornersAccessibilityService.class);
        assertEquals(4, cornersShown());
        broadcast("REMOVE_VIEWS_ACTION");
        assertEquals(0, cornerViews().size());
        broadcast("ADD_VIEWS_ACTION");
        assertEquals(4, cornersShown());

        // A custom record with corners off hides all four for that app. The non-custom record
        // leaves the second app at four, until the record under the general identifier turns
        // corners off for it.
        store("com.example.custom", true, false);
        store("com.example.default", false, false);
        bringToFront(accessibilityService, "com.example.custom");
        assertEquals(0, cornersShown());
        bringToFront(accessibilityService, "com.example.default");
        assertEquals(4, cornersShown());
        store("General. No Package Name.", false, false);
        assertEquals(0, cornersShown());

        ShadowAlarmManager.ScheduledAlarm restart = alarm(ServiceRestartBroadcastReceiver.class);
        // 30 * 60 * 1000 gives a repeating interval of 1,800,000 ms, and firing the operation by
        // hand must start CornersService again.
        assertEquals(30 * 60 * 1000, restart.getIntervalMs());
        restart.operation.send();
        idle();
        assertEquals(CornersService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void notificationActionTurnsTheCornersOverAndShowsTheNewState() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        setupService(CornersService.class);
        // The service's ongoing notification uses id 1, and its first action is the toggle,
        // labelled to disable while the corners are on.
        Notification notification = notifications().getNotification(1);
        assertEquals(app.getString(R.string.notification_main_status_disable), notification.actions[0].title.toString());

        // Sending the action turns the corners off, relabels the action to enable, and starts
        // CornersStatusChangeActivity with false in its status extra.
        notification.actions[0].actionIntent.send();
        idle();
        assertEquals(0, cornersShown());
        assertEquals(app.getString(R.string.notification_main_status_enable), notifications().getNotification(1).actions[0].title.toString());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertFalse(started.getBooleanExtra(CornersStatusChangeActivity.CORNERS_STATUS_KEY, true));
        CornersStatusChangeActivity activity = Robolectric.buildActivity(CornersStatusChangeActivity.class, started).setup().get();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_corners_status_changed_body_disabled),
                ((TextView) dialog.findViewById(R.id.corners_status_body_text_view)).getText().toString());
        // The dialog reports the new state, and OK finishes the activity.
        click(dialog.getWindow().getDecorView(), R.id.ok_button);
        assertTrue(activity.isFinishing());

        // The first start was already consumed, so the next one read comes from this second toggle
        // and carries true.
        notifications().getNotification(1).actions[0].actionIntent.send();
        idle();
        assertEquals(4, cornersShown());
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra(CornersStatusChangeActivity.CORNERS_STATUS_KEY, false));
    }

    @Test
    public void rateReminderFiresAMinuteAfterTheOverlayPermissionAndOpensTheStoreListing() throws Exception {
        prefs().setValue("ONBOARDING_INTRO_SHOWN", true);
        ShadowSettings.setCanDrawOverlays(true);
        // The reminder is timed from the launch that sees the overlay granted, and must trigger
        // 60000 ms later, within 5000 ms of slack for the launch itself.
        long launchedAt = System.currentTimeMillis();
        launch();
        assertEquals(true, prefs().getValue("OVERLAY_SETTING_ENABLED"));
        ShadowAlarmManager.ScheduledAlarm rate = alarm(ScheduledAlarmHelper.AlarmReceiver.class);
        assertTrue(Math.abs(rate.getTriggerAtMs() - launchedAt - 60000) < 5000);

        rate.operation.send();
        idle();
        // Firing it posts notification id 0, whose content intent opens the store page for this
        // app's own package.
        PendingIntent storeListing = notifications().getNotification(0).contentIntent;
        assertNotNull(storeListing);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(storeListing).getSavedIntent().getDataString());
    }
}
