/*
 * Application subclass whose onCreate sets up shared state before anything else runs. It publishes
 * itself in a static field, registers RoundableInfo with DatabaseRepository, installs
 * CustomScheduledAlarmsFactory so that fired alarms have a handler, and starts loading one
 * interstitial. Screens reach the ad methods through the static field.
 */
package telmenix.cornoraroundcorners;

import android.app.Application;
import android.widget.LinearLayout;

import com.design.scheduled_alarms.utils.ScheduledAlarmHelper;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

import telmenix.cornoraroundcorners.models.RoundableInfo;
import telmenix.cornoraroundcorners.utils.CustomScheduledAlarmsFactory;
import telmenix.cornoraroundcorners.utils.DatabaseRepository;

/**
 * The Application. It registers the database types and the alarm factory before any screen,
 * service or receiver runs, and shows the Audience Network ads.
 */
public class AdsHandler extends Application {
    private static final String INTERSTITIAL_PLACEMENT_ID = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    private static final String BANNER_PLACEMENT_ID = "YOUR_BANNER_PLACEMENT_ID";
    public static AdsHandler adsHandler;
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();
        // Holds the one instance for callers that have no Context; it is null until onCreate runs.
        adsHandler = this;
        DatabaseRepository.getInstance(this).registerType(RoundableInfo.class);
        ScheduledAlarmHelper.getInstance().setScheduledAlarmsFactory(new CustomScheduledAlarmsFactory());
        interstitialAd = new InterstitialAd(this, INTERSTITIAL_PLACEMENT_ID);
        interstitialAd.loadAd();
    }

    /**
     * Shows the interstitial when one is loaded, else loads one for the next call.
     */
    public void showFacebookInterstitial() {
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd();
        }
    }

    public void showFacebookBanner(LinearLayout container) {
        // Each call builds a new 50dp-high banner and adds it to the container before it loads, so
        // calling twice adds two banners.
        AdView adView = new AdView(this, BANNER_PLACEMENT_ID, AdSize.BANNER_HEIGHT_50);
        container.addView(adView);
        adView.loadAd();
    }
}
