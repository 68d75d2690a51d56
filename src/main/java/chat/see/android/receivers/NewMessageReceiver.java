/*
 * Turns each new-message broadcast into a system notification showing the sender and body taken
 * from the intent extras.
 */
package chat.see.android.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import chat.see.android.R;
import chat.see.xmppengine.application.Constants;

public class NewMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "NewMessageReceiver";
    /**
     * One fixed id, so each new message replaces the notification already shown rather than adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "NewMessageReceived");
        String messageFrom = intent.getStringExtra(Constants.MESSAGE_FROM);
        String messageBody = intent.getStringExtra(Constants.MESSAGE_BODY);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Auto-cancel removes the notification when tapped, the vibrate pattern waits 1000 ms then
        // vibrates for 1000 ms, and a missing extra shows as the text null in the content.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle("New Message")
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000})
                        .setContentText(messageFrom+" "+messageBody);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
