/*
 * Reads the general RoundableInfo, flips areCornersEnabled and writes it back, blocking on both
 * steps. Then it refreshes the notification, broadcasts UPDATE_ROUNDABLE_INFOS_LIST_ACTION so that
 * CornersService reloads its cached list, and opens CornersStatusChangeActivity with the new
 * state.
 */
package telmenix.cornoraroundcorners.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import telmenix.cornoraroundcorners.activities.CornersStatusChangeActivity;
import telmenix.cornoraroundcorners.models.RoundableInfo;
import telmenix.cornoraroundcorners.utils.DatabaseRepository;
import telmenix.cornoraroundcorners.utils.MainNotificationHelper;

/**
 * The status notification's action: turns the general corner setting over, then refreshes the
 * notification and the corners and shows the new state.
 */
public class NotificationPlayPauseBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DatabaseRepository databaseRepository = DatabaseRepository.getInstance(context);
        RoundableInfo generalInfo = new RoundableInfo();
        generalInfo.identifier = "General. No Package Name.";
        // The row id is the identifier's hash code, so a blank info with only the identifier set
        // yields the key. When no row exists, blockingFirst returns that blank info, whose corners
        // default to enabled, so the first toggle turns them off.
        generalInfo = databaseRepository.get(RoundableInfo.class, generalInfo.hashCode()).blockingFirst(generalInfo);
        generalInfo.areCornersEnabled = !generalInfo.areCornersEnabled;
        // Set so that put writes the same row that was read.
        generalInfo._id = generalInfo.hashCode();
        databaseRepository.put(generalInfo).blockingGet();

        new MainNotificationHelper(context).updateNotification();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("UPDATE_ROUNDABLE_INFOS_LIST_ACTION"));
        // NEW_TASK is required because a receiver's context is not an Activity.
        context.startActivity(new Intent(context, CornersStatusChangeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(CornersStatusChangeActivity.CORNERS_STATUS_KEY, generalInfo.areCornersEnabled));
    }
}
