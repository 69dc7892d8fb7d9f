/*
 * Hosts every screen in the single activity_main_root container and decides which one to show.
 * goToNecessaryStartingPage is the central decision point. onResume, onActivityResult and the
 * onboarding callbacks all route through it, and it reads the ONBOARDING_INTRO_SHOWN and
 * ONBOARDING_ACCESSIBILITY_REFUSED preferences plus the live overlay and accessibility state. It
 * steps through the intro pages, the overlay permission page and the accessibility page before the
 * main menu. Overlay views are added or removed through local broadcasts. Settings screens are
 * pushed on the back stack, and back presses pop it before falling back to a double-press-to-exit
 * rule.
 */
package telmenix.cornoraroundcorners.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.design.preferenceshelper.PreferencesHelper;
import com.design.scheduled_alarms.model.AlarmInfo;
import com.design.scheduled_alarms.utils.ScheduledAlarmHelper;

import java.util.Calendar;

import telmenix.cornoraroundcorners.AdsHandler;
import telmenix.cornoraroundcorners.R;
import telmenix.cornoraroundcorners.data.PrefsRepository;
import telmenix.cornoraroundcorners.dialogs.AccessibilityDialogFragment;
import telmenix.cornoraroundcorners.fragments.GeneralSettingsFragment;
import telmenix.cornoraroundcorners.fragments.IndividualSettingsFragment;
import telmenix.cornoraroundcorners.fragments.InstalledAppOptionsFragment;
import telmenix.cornoraroundcorners.fragments.MainMenuFragment;
import telmenix.cornoraroundcorners.fragments.OnboardingAccessibilityServiceFragment;
import telmenix.cornoraroundcorners.fragments.OnboardingIntroFragment1;
import telmenix.cornoraroundcorners.fragments.OnboardingIntroFragment2;
import telmenix.cornoraroundcorners.fragments.OnboardingOverlaySettingFragment;
import telmenix.cornoraroundcorners.listeners.AccessibilityServiceSettingsListener;
import telmenix.cornoraroundcorners.listeners.OnAppBarBackButtonPressedListener;
import telmenix.cornoraroundcorners.listeners.OnWindowFocusChangedListener;
import telmenix.cornoraroundcorners.models.SettingsFragment;
import telmenix.cornoraroundcorners.services.CornersAccessibilityService;
import telmenix.cornoraroundcorners.services.CornersService;
import telmenix.cornoraroundcorners.utils.AnalyticsUtils;
import telmenix.cornoraroundcorners.utils.AppUtils;
import telmenix.cornoraroundcorners.utils.CustomScheduledAlarmsFactory;

public class MainActivity extends AppCompatActivity implements MainMenuFragment.OnFragmentInteractionListener,
        IndividualSettingsFragment.OnFragmentInteractionListener, SettingsFragment.OnFragmentInteractionListener,
        OnboardingIntroFragment1.OnFragmentInteractionListener,
        OnboardingIntroFragment2.OnFragmentInteractionListener,
        OnboardingOverlaySettingFragment.OnFragmentInteractionListener,
        AccessibilityServiceSettingsListener, OnAppBarBackButtonPressedListener{

    /**
     * Shared preference store for onboarding flags and one-time markers; its values are read back
     * as Boolean.
     */
    private PreferencesHelper prefsRepository;
    /**
     * Set only when the accessibility settings screen is actually opened. While it is true,
     * onPause removes the overlay views and onResume adds them back and clears it.
     */
    private boolean wentToAccessibilitySettings;
    /**
     * Each request code is matched in onActivityResult to tell the accessibility result from the
     * overlay permission result.
     */
    private int ACTION_MANAGE_ACCESSIBILITY_REQUEST_CODE = 1;
    private int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 0;
    /**
     * Fragment container for all screens, also used as the anchor view for the exit Snackbar.
     */
    private View activity_main_root;
    /**
     * True for 2000 ms after a back press on an empty back stack; a second press inside that
     * window exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Counts app selections; onSelectedApp shows an interstitial ad when the count before
     * incrementing is divisible by 3.
     */
    int appSelectionCounter = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Full-screen flag and a hidden action bar, so the fragments take the whole display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        ActionBar actionBar = getSupportActionBar();
        activity_main_root = findViewById(R.id.activity_main_root);
        if(actionBar != null){
            actionBar.hide();
        }

        prefsRepository = PrefsRepository.getInstance(this);
        //Make sure that service is running when activity is
        if(!AppUtils.isServiceRunning(getApplicationContext(), CornersService.class)){
            getApplicationContext().startService(new Intent(this, CornersService.class));
        }
        // Overlay permission already granted at launch: views are added and the one-time rate
        // alarm is scheduled.
        if(AppUtils.isOverlaySettingEnabled(this)){
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ADD_VIEWS_ACTION"));
            initTimedRateNotification();
            // The analytics event fires only on the first switch of OVERLAY_SETTING_ENABLED from
            // false to true, because the flag is set right after; AUTO marks a grant found at
            // launch.
            if(!(Boolean) prefsRepository.getValue("OVERLAY_SETTING_ENABLED")){
                AnalyticsUtils.getInstance().sendEvent("CATEGORY_OVERLAY_SETTING_ENABLED"
                        , "ACTION_OVERLAY_SETTING_ENABLED", "LABEL_OVERLAY_SETTING_ENABLED_AUTO");
            }
            prefsRepository.setValue("OVERLAY_SETTING_ENABLED", true);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Views are removed only while the user is in the accessibility settings screen, not on
        // every pause.
        if(wentToAccessibilitySettings){
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("REMOVE_VIEWS_ACTION"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(wentToAccessibilitySettings){
            // Cleared before re-adding, so a later ordinary pause does not remove the views again.
            wentToAccessibilitySettings = false;
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ADD_VIEWS_ACTION"));
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_main_root);
        // The settings screens and the intro pages stay as they are on resume. An empty container
        // or any other fragment re-runs the onboarding check, so a permission granted in system
        // settings moves the flow on.
        if(fragment == null || (!(fragment instanceof InstalledAppOptionsFragment) && !(fragment instanceof GeneralSettingsFragment) && !(fragment instanceof IndividualSettingsFragment)
                && !(fragment instanceof OnboardingIntroFragment1) && !(fragment instanceof OnboardingIntroFragment2))){
            goToNecessaryStartingPage();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes reach only the current fragment, and only if it implements
        // OnWindowFocusChangedListener; a null fragment fails the instanceof check.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_main_root);
        if(fragment instanceof OnWindowFocusChangedListener){
            ((OnWindowFocusChangedListener) fragment).onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not used; the permission is queried again, so the flow advances only if it
        // was really granted.
        if(requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE){
            if(AppUtils.isOverlaySettingEnabled(this)){
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ADD_VIEWS_ACTION"));
                goToNecessaryStartingPage();
                initTimedRateNotification();
                // Same once-only event as in onCreate, labelled MANUAL because the grant came
                // through the settings screen opened here.
                if(!(Boolean) prefsRepository.getValue("OVERLAY_SETTING_ENABLED")){
                    AnalyticsUtils.getInstance().sendEvent("CATEGORY_OVERLAY_SETTING_ENABLED"
                            , "ACTION_OVERLAY_SETTING_ENABLED", "LABEL_OVERLAY_SETTING_ENABLED_MANUAL");
                }
                prefsRepository.setValue("OVERLAY_SETTING_ENABLED", true);
            }
        }
        if(requestCode == ACTION_MANAGE_ACCESSIBILITY_REQUEST_CODE){
            // When the service is now enabled, the onboarding page moves on to the next step. From
            // the main menu, the individual settings screen that needs the service is opened at
            // once, and the analytics event is sent on each such return.
            if(AppUtils.isAccessibilityServiceEnabled(this, CornersAccessibilityService.class)){
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_main_root);
                if(fragment instanceof OnboardingAccessibilityServiceFragment){
                    goToNecessaryStartingPage();
                }else if(fragment instanceof MainMenuFragment){
                    onIndividualSettingsButtonPressed();
                }
                AnalyticsUtils.getInstance().sendEvent("CATEGORY_ACCESSIBILITY_ENABLED", "", "");
            }
        }
    }

    private void askForScreenOverlayService(){
        // No-op if the permission is already granted.
        if(!AppUtils.isOverlaySettingEnabled(this)){
            //Ask for SYSTEM_ALERT permission
            try {
                startActivityForResult(
                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())),
                        ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(this, R.string.phone_does_not_support_this_feature, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void askForAccessibilityService(){
        if(!AppUtils.isAccessibilityServiceEnabled(this, CornersAccessibilityService.class)){
            // Flag is set before launching so the onPause triggered by the settings screen already
            // sees it.
            wentToAccessibilitySettings = true;
            startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), ACTION_MANAGE_ACCESSIBILITY_REQUEST_CODE);
        }
    }

    @Override
    public void onGeneralSettingsButtonPressed() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A fixed text is passed where onSelectedApp passes a real package name, with
        // GeneralSettingsFragment as the fragment to build.
        Fragment fragment = SettingsFragment.newInstance("General. No Package Name.", GeneralSettingsFragment.class);
        // Arguments are enter, exit, popEnter and popExit, so the reverse animations play when the
        // back stack is popped.
        fragmentTransaction.setCustomAnimations(
                R.anim.fade_zoon_in, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.fade_zoom_out);
        fragmentTransaction.replace(R.id.activity_main_root, fragment, GeneralSettingsFragment.class.getSimpleName());
        // Settings screens go on the back stack, so goToPreviousFragment can return to the main
        // menu. Onboarding transactions below are not added, so back from them goes to the exit
        // logic.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }



    @Override
    public void onIndividualSettingsButtonPressed(){
        // Individual settings require the accessibility service; without it only the explanatory
        // dialog is shown and the screen stays as it is.
        if(AppUtils.isAccessibilityServiceEnabled(this, CornersAccessibilityService.class)){
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = new IndividualSettingsFragment();
            fragmentTransaction.setCustomAnimations(
                    R.anim.fade_zoon_in, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.fade_zoom_out);
            fragmentTransaction.replace(R.id.activity_main_root, fragment, IndividualSettingsFragment.class.getSimpleName());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }else{
            AccessibilityDialogFragment accessibilityDialogFragment = new AccessibilityDialogFragment();
            accessibilityDialogFragment.show(getSupportFragmentManager(), AccessibilityDialogFragment.class.getSimpleName());
        }
    }

    @Override
    public void onSelectedApp(String packageName) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = SettingsFragment.newInstance(packageName, InstalledAppOptionsFragment.class);
        fragmentTransaction.setCustomAnimations(
                R.anim.fade_zoon_in, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.fade_zoom_out);
        fragmentTransaction.replace(R.id.activity_main_root, fragment, InstalledAppOptionsFragment.class.getSimpleName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // Example: selections 1, 4 and 7 see the counter at 0, 3 and 6 and show the ad, while
        // selections 2, 3, 5 and 6 do not.
        if(appSelectionCounter % 3 == 0){
            AdsHandler.adsHandler.showFacebookInterstitial();
        }
        appSelectionCounter++;
    }

    @Override
    public void onModifiedRoundableStatus() {
        // Both callbacks send the same broadcast, asking listeners to reload the roundable info
        // list.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("UPDATE_ROUNDABLE_INFOS_LIST_ACTION"));
    }

    @Override
    public void onModifiedRoundableSettings() {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("UPDATE_ROUNDABLE_INFOS_LIST_ACTION"));
    }

    @Override
    public void onboarding1IntroNextClicked() {
        // The intro flag is not set here, so goToNecessaryStartingPage sees
        // OnboardingIntroFragment1 in the container and moves to the second page.
        goToNecessaryStartingPage();
    }

    @Override
    public void onboarding2IntroNextClicked() {
        // Persisting the flag before navigating makes goToNecessaryStartingPage leave the intro
        // pages for good.
        prefsRepository.setValue("ONBOARDING_INTRO_SHOWN", true);
        goToNecessaryStartingPage();
    }

    @Override
    public void onboardingOverlaySettingsOpenClicked() {
        askForScreenOverlayService();
    }

    @Override
    public void onAccessibilityServiceOpenClicked() {
        askForAccessibilityService();
    }

    @Override
    public void onAccessibilityServiceNotNowClicked() {
        // Persisted refusal makes goToNecessaryStartingPage skip the accessibility page on every
        // later check.
        prefsRepository.setValue("ONBOARDING_ACCESSIBILITY_REFUSED", true);
        goToNecessaryStartingPage();
    }

    /**
     * If the intro is done, it picks the overlay page while overlay is missing. It then picks the
     * accessibility page while the service is neither enabled nor refused, and otherwise the main
     * menu. Before the intro is done, it shows page 1, or page 2 when page 1 is current. Example
     * on first launch: empty container gives page 1, Next gives page 2, Next sets the flag and
     * gives the overlay page.
     */
    private void goToNecessaryStartingPage(){
        if((Boolean)prefsRepository.getValue("ONBOARDING_INTRO_SHOWN")){
            if(!AppUtils.isOverlaySettingEnabled(this)){
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                Fragment fragment = new OnboardingOverlaySettingFragment();
                fragmentTransaction.setCustomAnimations(
                        R.anim.fade_zoon_in, R.anim.exit_to_left,
                        R.anim.enter_from_left, R.anim.fade_zoom_out);
                fragmentTransaction.replace(R.id.activity_main_root, fragment, OnboardingOverlaySettingFragment.class.getSimpleName());
                fragmentTransaction.commit();
            }else if(!(Boolean)prefsRepository.getValue("ONBOARDING_ACCESSIBILITY_REFUSED") && !AppUtils.isAccessibilityServiceEnabled(this, CornersAccessibilityService.class)){
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(
                        R.anim.fade_zoon_in, R.anim.exit_to_left,
                        R.anim.enter_from_left, R.anim.fade_zoom_out);
                fragmentTransaction.replace(R.id.activity_main_root, new OnboardingAccessibilityServiceFragment(), OnboardingAccessibilityServiceFragment.class.getSimpleName());
                fragmentTransaction.commit();
            }else if(!(getSupportFragmentManager().findFragmentById(R.id.activity_main_root) instanceof MainMenuFragment)){
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                Fragment fragment = new MainMenuFragment();
                fragmentTransaction.setCustomAnimations(
                        R.anim.fade_zoon_in, R.anim.exit_to_left,
                        R.anim.enter_from_left, R.anim.fade_zoom_out);
                fragmentTransaction.replace(R.id.activity_main_root, fragment, MainMenuFragment.class.getSimpleName());
                fragmentTransaction.commit();
            }
        }else{
            if(getSupportFragmentManager().findFragmentById(R.id.activity_main_root) instanceof  OnboardingIntroFragment1){
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                Fragment fragment = new OnboardingIntroFragment2();
                fragmentTransaction.setCustomAnimations(
                        R.anim.fade_zoon_in, R.anim.exit_to_left,
                        R.anim.enter_from_left, R.anim.fade_zoom_out);
                fragmentTransaction.replace(R.id.activity_main_root, fragment, OnboardingIntroFragment2.class.getSimpleName());
                fragmentTransaction.commit();
            }else{
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                Fragment fragment = new OnboardingIntroFragment1();
                fragmentTransaction.setCustomAnimations(
                        R.anim.fade_zoon_in, R.anim.exit_to_left,
                        R.anim.enter_from_left, R.anim.fade_zoom_out);
                fragmentTransaction.replace(R.id.activity_main_root, fragment, OnboardingIntroFragment1.class.getSimpleName());
                fragmentTransaction.commit();
            }
        }

    }

    private void initTimedRateNotification(){
        // The persisted flag limits this to a single scheduling, although both onCreate and
        // onActivityResult call it.
        if(prefsRepository.getValue("TIMED_RATE_NOTIFICATION_INITIALIZED").equals(false)){
            AlarmInfo alarmInfo = new AlarmInfo();
            alarmInfo.alarmId = CustomScheduledAlarmsFactory.ALARM_ID_RATE;
            // The alarm time is one minute after now, measured in milliseconds since the epoch.
            alarmInfo.triggerAtMillis = Calendar.getInstance().getTimeInMillis() + 60000; // one minute later.
            alarmInfo.intervalMillis = -1;
            ScheduledAlarmHelper.getInstance().scheduleAlarm(this, alarmInfo);
            prefsRepository.setValue("TIMED_RATE_NOTIFICATION_INITIALIZED", true);
        }
    }

    @Override
    public void onAppBarBackButtonPressed() {
        goBack();
    }

    @Override
    public void onBackPressed() {
        goBack();

    }

    private void goBack(){
        // A back press first pops one back stack entry; the exit logic runs only when the stack is
        // empty.
        if(!goToPreviousFragment()){
            // Other  things to do as default behavior
            if (doubleBackToExitPressedOnce) {
                // A second press within the 2000 ms window gets the default back behaviour, which
                // finishes the activity.
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Snackbar snackbar = Snackbar.make(activity_main_root, "Press BACK again to exit...", Snackbar.LENGTH_SHORT);
            snackbar.show();

            // The Handler is created on the main thread, so the reset runs there after 2000 ms and
            // a third press starts the window again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);
        }
    }

    private boolean goToPreviousFragment(){
        if(getSupportFragmentManager().getBackStackEntryCount() > 0){
            getSupportFragmentManager().popBackStack();
            return true;
        }else {
            return false;
        }
    }


}
