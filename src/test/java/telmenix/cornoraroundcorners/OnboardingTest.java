/*
 * Walks the onboarding screens of MainActivity in order: two intro pages, the overlay permission
 * step and the accessibility service step, ending at the main menu. Each step writes its outcome
 * to preferences. Tests that start at a later step preset the earlier flags and the overlay grant
 * before launch.
 */
package telmenix.cornoraroundcorners;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import com.design.scheduled_alarms.utils.ScheduledAlarmHelper;

import telmenix.cornoraroundcorners.activities.MainActivity;
import telmenix.cornoraroundcorners.fragments.MainMenuFragment;
import telmenix.cornoraroundcorners.fragments.OnboardingAccessibilityServiceFragment;
import telmenix.cornoraroundcorners.fragments.OnboardingIntroFragment1;
import telmenix.cornoraroundcorners.fragments.OnboardingIntroFragment2;
import telmenix.cornoraroundcorners.fragments.OnboardingOverlaySettingFragment;
import telmenix.cornoraroundcorners.services.CornersService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.setupService;
import static org.robolectric.Shadows.shadowOf;

public class OnboardingTest extends AppTest {

    @Test
    public void firstLaunchWalksThroughTheIntro() {
        // With no flags stored, the first screen is the first intro page, and the second next
        // press records the intro as shown.
        MainActivity activity = launch().get();
        assertTrue(screen(activity) instanceof OnboardingIntroFragment1);
        click(screen(activity).getView(), R.id.next_button);
        assertTrue(screen(activity) instanceof OnboardingIntroFragment2);
        click(screen(activity).getView(), R.id.next_button);
        assertEquals(true, prefs().getValue("ONBOARDING_INTRO_SHOWN"));
        assertTrue(screen(activity) instanceof OnboardingOverlaySettingFragment);
    }

    @Test
    public void grantingTheOverlayPermissionAddsTheCornersAndMovesOn() {
        prefs().setValue("ONBOARDING_INTRO_SHOWN", true);
        // The corners service is running before the permission exists, so it can show no corners
        // yet.
        setupService(CornersService.class);
        MainActivity activity = launch().get();
        click(screen(activity).getView(), R.id.open_button);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals(0, cornerViews().size());

        ShadowSettings.setCanDrawOverlays(true);
        // Once drawing is allowed, the returning result makes the corners appear, records the
        // grant, schedules the rate reminder and moves to the accessibility step.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        idle();
        assertEquals(4, cornerViews().size());
        assertEquals(true, prefs().getValue("OVERLAY_SETTING_ENABLED"));
        assertNotNull(alarm(ScheduledAlarmHelper.AlarmReceiver.class));
        assertTrue(screen(activity) instanceof OnboardingAccessibilityServiceFragment);
    }

    @Test
    public void overlayStepToastsWhereThePhoneHasNoSuchScreen() {
        prefs().setValue("ONBOARDING_INTRO_SHOWN", true);
        // checkActivities(true) makes starting an intent with no matching activity throw, as on a
        // phone without that settings screen, and the step must toast instead.
        shadowOf(app).checkActivities(true);
        MainActivity activity = launch().get();
        click(screen(activity).getView(), R.id.open_button);
        assertEquals(app.getString(R.string.phone_does_not_support_this_feature), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accessibilityStepTakesTheCornersOffWhileInSettingsAndMovesOnWhenEnabled() {
        prefs().setValue("ONBOARDING_INTRO_SHOWN", true);
        ShadowSettings.setCanDrawOverlays(true);
        setupService(CornersService.class);
        // The controller is kept so the test can pause and resume the activity, as when the user
        // leaves for settings and comes back.
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        assertTrue(screen(activity) instanceof OnboardingAccessibilityServiceFragment);
        click(screen(activity).getView(), R.id.open_button);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
        // Pausing while the settings screen is open takes the corner windows away.
        controller.pause();
        idle();
        assertEquals(0, cornerViews().size());

        // Enabling the service before the result and the resume makes the step bring four corners
        // back and move on to the menu.
        enableAccessibilityService();
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        controller.resume();
        idle();
        assertEquals(4, cornerViews().size());
        assertTrue(screen(activity) instanceof MainMenuFragment);
    }

    @Test
    public void notNowSkipsTheAccessibilityStep() {
        prefs().setValue("ONBOARDING_INTRO_SHOWN", true);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = launch().get();
        // Not now records the refusal, which is the flag that lets later launches skip this step.
        click(screen(activity).getView(), R.id.not_now_button);
        assertEquals(true, prefs().getValue("ONBOARDING_ACCESSIBILITY_REFUSED"));
        assertTrue(screen(activity) instanceof MainMenuFragment);
    }
}
