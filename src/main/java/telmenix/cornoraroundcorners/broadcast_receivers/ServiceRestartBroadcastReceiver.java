/*
 * Starts CornersService only when AppUtils reports that it is not running, so repeated alarms
 * don't send a second start to a live service.
 */
package telmenix.cornoraroundcorners.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import telmenix.cornoraroundcorners.services.CornersService;
import telmenix.cornoraroundcorners.utils.AppUtils;

/**
 * Reached by ServiceRestartHelper's half-hourly alarm: starts CornersService when it has stopped.
 */
public class ServiceRestartBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppUtils.isServiceRunning(context, CornersService.class)) {
            context.startService(new Intent(context, CornersService.class));
        }
    }
}
