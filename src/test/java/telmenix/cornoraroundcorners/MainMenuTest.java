/*
 * Drives the main menu and the privacy policy screen. The buttons open the two settings fragments
 * and the privacy activity, and the accessibility prompt branches on accept, decline and cancel.
 * Back steps out of settings and asks for a second press to exit. The privacy page keeps web links
 * in its WebView and hands other schemes out through an intent. Each menu test starts from
 * launchMainMenu with the accessibility service on or off.
 */
package telmenix.cornoraroundcorners;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import telmenix.cornoraroundcorners.activities.MainActivity;
import telmenix.cornoraroundcorners.activities.PrivacyPolicyActivity;
import telmenix.cornoraroundcorners.dialogs.AccessibilityDialogFragment;
import telmenix.cornoraroundcorners.fragments.GeneralSettingsFragment;
import telmenix.cornoraroundcorners.fragments.IndividualSettingsFragment;
import telmenix.cornoraroundcorners.fragments.MainMenuFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends AppTest {

    @Test
    public void mainMenuOpensTheSettingsScreensAndThePrivacyPolicy() {
        MainActivity activity = launchMainMenu(true);
        click(screen(activity).getView(), R.id.general_settings_button);
        assertTrue(screen(activity) instanceof GeneralSettingsFragment);
        // Back returns from a settings fragment to the menu, so the menu's buttons can be found
        // again.
        activity.onBackPressed();
        idle();
        click(screen(activity).getView(), R.id.individual_settings_button);
        assertTrue(screen(activity) instanceof IndividualSettingsFragment);
        activity.onBackPressed();
        idle();
        click(screen(activity).getView(), R.id.btnMore);
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void individualSettingsWithoutAccessibilityAsksThroughTheDialog() {
        // With the service off, the individual settings button shows AccessibilityDialogFragment,
        // and its enable button opens a second dialog that holds Accept and Decline.
        MainActivity activity = launchMainMenu(false);
        clickInDialog(openAccessibilityDialog(activity), "Decline");
        assertEquals("Permission not granted!", ShadowToast.getTextOfLatestToast());

        clickInDialog(openAccessibilityDialog(activity), "Accept");
        // Accept sends the user to the system accessibility settings, started for a result.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // After accepting, the fragment is no longer in the manager. Clicking the button again
        // shows it, and its cancel button dismisses it and leaves the menu in place.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AccessibilityDialogFragment");
        assertNull(dialog);
        click(screen(activity).getView(), R.id.individual_settings_button);
        dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AccessibilityDialogFragment");
        click(dialog.getDialog().getWindow().getDecorView(), R.id.cancel_button);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AccessibilityDialogFragment"));
        assertTrue(screen(activity) instanceof MainMenuFragment);
    }

    private Dialog openAccessibilityDialog(MainActivity activity) {
        click(screen(activity).getView(), R.id.individual_settings_button);
        AccessibilityDialogFragment dialog = (AccessibilityDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("AccessibilityDialogFragment");
        click(dialog.getDialog().getWindow().getDecorView(), R.id.enable_accessibility_button);
        return ShadowDialog.getLatestDialog();
    }

    private static void clickInDialog(Dialog dialog, String text) {
        ArrayList<View> buttons = new ArrayList<>();
        // Views are found by their visible text and the first one is clicked. With no match,
        // get(0) throws, so the text must equal a button label. The dialog must be closed after
        // the click.
        dialog.getWindow().getDecorView().findViewsWithText(buttons, text, View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backLeavesSettingsAndExitsOnASecondPressWithinTwoSeconds() {
        MainActivity activity = launchMainMenu(false);
        click(screen(activity).getView(), R.id.general_settings_button);
        click(screen(activity).getView(), R.id.app_bar_back_button);
        assertTrue(screen(activity) instanceof MainMenuFragment);

        activity.onBackPressed();
        idle();
        ArrayList<View> snackbar = new ArrayList<>();
        // The first back on the menu only shows a snackbar with the exit prompt and does not
        // finish.
        activity.getWindow().getDecorView().findViewsWithText(snackbar, "Press BACK again to exit...", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, snackbar.size());
        // 2001 ms is just past the two-second window, so the next press counts as a first press
        // again and does not finish; the press right after it does.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(2001));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyPolicyLoadsThePageKeepsWebLinksAndSendsOtherSchemesOut() {
        PrivacyPolicyActivity activity = Robolectric.setupActivity(PrivacyPolicyActivity.class);
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        WebView webView = (WebView) activity.findViewById(R.id.wvPrivacyPolicy);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The page is loaded on create, and a progress dialog is shown until loading ends.
        assertEquals("https://policy-site.example/home", url);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning false keeps an http link in the WebView; a mailto link returns true and is
        // handed out as an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://policy-site.example/terms"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:policy@policy-site.example"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // Finishing the page load closes the progress dialog, and back then closes the activity.
        client.onPageFinished(webView, url);
        assertFalse(progress.isShowing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
