/*
 * Sticky service that draws four non-touchable overlay images, one in each screen corner, and
 * shows or hides them together. Local broadcasts tell it to add or remove the overlays, reload the
 * stored RoundableInfos, refresh the status notification or note the foreground package.
 * Visibility is computed again from the cached list and the last foreground package whenever
 * either one changes or views are added. onCreate also schedules the restart alarm that brings the
 * service back.
 */
package telmenix.cornoraroundcorners.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import telmenix.cornoraroundcorners.R;
import telmenix.cornoraroundcorners.data.PrefsRepository;
import telmenix.cornoraroundcorners.models.RoundableInfo;
import telmenix.cornoraroundcorners.utils.AppUtils;
import telmenix.cornoraroundcorners.utils.DatabaseRepository;
import telmenix.cornoraroundcorners.utils.MainNotificationHelper;
import telmenix.cornoraroundcorners.utils.ServiceRestartHelper;

/**
 * Keeps the four rounded corners over the screen while the overlay permission is granted. They
 * show or hide by the front app's RoundableInfo when that app is custom, else by the general one.
 */
public class CornersService extends Service {
    public static final String FOREGROUND_APP_CHANGED_ACTION = "FOREGROUND_APP_CHANGED_ACTION";
    public static final String PACKAGE_NAME_KEY = "PACKAGE_NAME_KEY";
    /**
     * Clockwise from top-left; the index also sets the image's rotation in addViews, so order and
     * rotation must stay in step.
     */
    private static final int[] CORNER_GRAVITIES = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT};

    private WindowManager windowManager;
    private MainNotificationHelper mainNotificationHelper;
    /**
     * An empty list means no overlays are attached; addViews uses this to avoid adding them twice.
     */
    private List<View> cornerViews = new ArrayList<>();
    /**
     * Cache of every stored row; it changes only in updateRoundableInfos, run from onCreate and on
     * UPDATE_ROUNDABLE_INFOS_LIST_ACTION.
     */
    private List<RoundableInfo> roundableInfos = new ArrayList<>();
    /**
     * Null until the accessibility service reports a package, so until then only the general row
     * applies.
     */
    private String foregroundPackageName;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ADD_VIEWS_ACTION":
                    addViews();
                    break;
                case "REMOVE_VIEWS_ACTION":
                    removeViews();
                    break;
                case "UPDATE_ROUNDABLE_INFOS_LIST_ACTION":
                    updateRoundableInfos();
                    break;
                case "MAIN_NOTIFICATION_STATUS_CHANGED_ACTION":
                    updateNotification();
                    break;
                case FOREGROUND_APP_CHANGED_ACTION:
                    foregroundPackageName = intent.getStringExtra(PACKAGE_NAME_KEY);
                    updateCornersVisibility();
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mainNotificationHelper = new MainNotificationHelper(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ADD_VIEWS_ACTION");
        filter.addAction("REMOVE_VIEWS_ACTION");
        filter.addAction("UPDATE_ROUNDABLE_INFOS_LIST_ACTION");
        filter.addAction("MAIN_NOTIFICATION_STATUS_CHANGED_ACTION");
        filter.addAction(FOREGROUND_APP_CHANGED_ACTION);
        // Registered before the initial steps below, so broadcasts sent from here on aren't
        // missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        updateNotification();
        // Scheduled on every creation, so the restart alarm is in place whenever the service has
        // run.
        ServiceRestartHelper.getInstance(this).scheduleServiceRestart();
        updateRoundableInfos();
        // MainActivity's first ADD_VIEWS_ACTION can go out before this service listens.
        addViews();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is not used.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so no broadcast can add views again once they are removed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        removeViews();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is only started.
        return null;
    }

    private void updateNotification() {
        // The cast holds because the default, like any Boolean written under this key, is a
        // Boolean.
        if ((Boolean) PrefsRepository.getInstance(this).getValue("CONTROL_NOTIFICATION_ENABLED")) {
            mainNotificationHelper.updateNotification();
        } else {
            mainNotificationHelper.removeNotification();
        }
    }

    private void addViews() {
        // Skips when overlays already exist, so onCreate and ADD_VIEWS_ACTION don't double them,
        // or when the overlay permission is off, since adding the windows needs it.
        if (!cornerViews.isEmpty() || !AppUtils.isOverlaySettingEnabled(this)) {
            return;
        }
        // From Android O, apps must use TYPE_APPLICATION_OVERLAY for such windows; older versions
        // use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        for (int i = 0; i < CORNER_GRAVITIES.length; i++) {
            // One top-left corner image, turned a quarter further for each next corner clockwise.
            ImageView corner = new ImageView(this);
            corner.setImageResource(R.drawable.corner);
            // Example: i = 2 gives 180 degrees, which turns the top-left image into the
            // bottom-right corner that CORNER_GRAVITIES[2] places it at.
            corner.setRotation(90 * i);
            // Not focusable or touchable, so input passes through to the apps below; the layout
            // flags let the corners reach the screen edges.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);
            params.gravity = CORNER_GRAVITIES[i];
            windowManager.addView(corner, params);
            cornerViews.add(corner);
        }
        // New views start visible, so this applies the current setting at once.
        updateCornersVisibility();
    }

    private void removeViews() {
        for (View corner : cornerViews) {
            windowManager.removeView(corner);
        }
        // Cleared so that addViews' empty check lets the next ADD_VIEWS_ACTION create them again.
        cornerViews.clear();
    }

    private void updateRoundableInfos() {
        // blockingGet holds the calling thread, here the main thread, until the query returns.
        roundableInfos = DatabaseRepository.getInstance(this).getAll(RoundableInfo.class).blockingGet();
        updateCornersVisibility();
    }

    private void updateCornersVisibility() {
        // Starts at true, so a table with no general row shows the corners.
        boolean areCornersEnabled = true;
        for (RoundableInfo roundableInfo : roundableInfos) {
            if ("General. No Package Name.".equals(roundableInfo.identifier)) {
                areCornersEnabled = roundableInfo.areCornersEnabled;
            }
        }
        // A second pass, so a custom row for the front app always wins over the general row
        // whatever the list's order. Example: general off and the front app custom on gives
        // visible corners.
        for (RoundableInfo roundableInfo : roundableInfos) {
            if (roundableInfo.isCustom && roundableInfo.identifier.equals(foregroundPackageName)) {
                areCornersEnabled = roundableInfo.areCornersEnabled;
            }
        }
        for (View corner : cornerViews) {
            // GONE hides the corners while keeping their windows attached, so showing them again
            // needs no addView.
            corner.setVisibility(areCornersEnabled ? View.VISIBLE : View.GONE);
        }
    }
}
