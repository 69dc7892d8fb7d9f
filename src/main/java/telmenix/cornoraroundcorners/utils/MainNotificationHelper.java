/*
 * Keeps an ongoing, minimum-priority status notification whose text and single toggle action
 * reflect whether corners are enabled. The constructor registers the channel on O and later and
 * prepares one builder. That builder carries a big-text style and a toggle action that broadcasts
 * to the play/pause receiver. updateNotification reads the general RoundableInfo row, falling back
 * to a default object, and its observer rewrites the style text and the first action before
 * posting under a fixed id. removeNotification cancels that same id. The builder and style are
 * shared state changed in place on every update.
 */
package telmenix.cornoraroundcorners.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import telmenix.cornoraroundcorners.R;
import telmenix.cornoraroundcorners.broadcast_receivers.NotificationPlayPauseBroadcastReceiver;
import telmenix.cornoraroundcorners.models.RoundableInfo;

public class MainNotificationHelper {

    public final static String NOTIFICATION_CHANNEL_ID = "4565";
    /**
     * Differs from the rate alarm's id 0, so the status and rate notifications never replace each
     * other.
     */
    private static final int MAIN_NOTIFICATION_ID = 1;
    private NotificationManagerCompat mNotificationManager;

    private Context context;
    private DatabaseRepository databaseRepository;
    /**
     * Fallback record for updateNotification; its hashCode is also used there as the row id to
     * look up.
     */
    private RoundableInfo defaultRoundableInfo = new RoundableInfo();
    private NotificationCompat.Builder mNotifyBuilder;
    private NotificationCompat.BigTextStyle bigTextStyle;

    public MainNotificationHelper(Context context) {
        this.context = context.getApplicationContext();
        databaseRepository = DatabaseRepository.getInstance(context);
        defaultRoundableInfo.identifier = "General. No Package Name.";
        mNotificationManager = NotificationManagerCompat.from(context);

        // Request code 0 with no flags returns the same broadcast token each time this helper is
        // constructed.
        PendingIntent togglePendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, NotificationPlayPauseBroadcastReceiver.class),
                0);

        // Kept as a field so onSuccess can change the expanded text without building a new style.
        bigTextStyle = new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.notification_main_title));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel
                    (NOTIFICATION_CHANNEL_ID, "Cornora Notification", NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            mNotifyBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.all_corners_setting)
                    .setContentTitle(context.getString(R.string.notification_main_title))
                    .setContentText(context.getString(R.string.notification_main_text))
                    .setColor(Color.BLACK)
                    .setStyle(bigTextStyle)
                    .addAction(R.drawable.play, context.getString(R.string.notification_main_status_enabled), togglePendingIntent)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setShowWhen(false);
        } else {
            mNotifyBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.all_corners_setting)
                    .setContentTitle(context.getString(R.string.notification_main_title))
                    .setContentText(context.getString(R.string.notification_main_text))
                    .setColor(Color.BLACK)
                    .setStyle(bigTextStyle)
                    .addAction(R.drawable.play, context.getString(R.string.notification_main_status_enabled), togglePendingIntent)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setShowWhen(false);
        }
    }

    public void updateNotification() {
        // first emits the matching row, or the default object (corners flag at its field default)
        // when the query completes empty. Errors reach onError, which ignores them, so nothing is
        // posted in that case.
        databaseRepository.get(RoundableInfo.class, defaultRoundableInfo.hashCode())
                .first(defaultRoundableInfo)
                .subscribe(new NotificationUpdateObserver());
    }

    public void removeNotification() {
        mNotificationManager.cancel(MAIN_NOTIFICATION_ID);
    }

    class NotificationUpdateObserver implements SingleObserver<RoundableInfo> {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onSuccess(RoundableInfo roundableInfo) {

            String notificationText;
            String actionText;
            int actionIcon;
            if (roundableInfo.areCornersEnabled) {
                notificationText = context.getString(R.string.notification_main_status_enabled);
                actionText = context.getString(R.string.notification_main_status_disable);
                actionIcon = R.drawable.pause;
            } else {
                // The disabled text comes from a dialog string resource rather than a notification
                // one.
                notificationText = context.getString(R.string.dialog_corners_status_changed_body_disabled);
                actionText = context.getString(R.string.notification_main_status_enable);
                actionIcon = R.drawable.play;
            }

            bigTextStyle.bigText(notificationText);
            // Relies on the toggle being the only action added, so it sits at index 0; editing it
            // in place changes what every later build produces.
            NotificationCompat.Action toggleAction = mNotifyBuilder.mActions.get(0);
            toggleAction.icon = actionIcon;
            toggleAction.title = actionText;

            // Posting under the same id replaces the current status notification rather than
            // adding another.
            mNotificationManager.notify(MAIN_NOTIFICATION_ID, mNotifyBuilder.build());
        }

        @Override
        public void onError(Throwable e) {

        }
    }
}
