/*
 * Sends a local FOREGROUND_APP_CHANGED_ACTION broadcast carrying the package for each window-state
 * change that has one; CornersService turns it into a corner visibility update.
 */
package telmenix.cornoraroundcorners.services;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.accessibility.AccessibilityEvent;

/**
 * Tells CornersService which app has come to the front.
 */
public class CornersAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // LocalBroadcastManager reaches only receivers in this process, so CornersService must run
        // in the same process.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(CornersService.FOREGROUND_APP_CHANGED_ACTION)
                    .putExtra(CornersService.PACKAGE_NAME_KEY, event.getPackageName().toString()));
        }
    }

    @Override
    public void onInterrupt() {
    }
}
