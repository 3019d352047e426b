/*
 * The setters only store values. build turns them into a Notification, keeps it in mNotification
 * and returns this, and show posts that stored notification. So build has to run before show, and
 * again after any setter changes, or the older notification is posted. Every instance uses the
 * same channel id, so all notifications from here land in one channel.
 */
package esq165.co.id.core.utils.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import esq165.co.id.R;

/**
 * Builds one system notification and posts it under the id it was created with: title, text,
 * expanded text (both HTML, shown formatted), small icon, the activity a tap opens, auto cancel and
 * the default notification sound. Posting again with the same id replaces the earlier one.
 */
public class ESQNotificationBuilder {

    private static final String CHANNEL_ID = "esq_notification";

    private final Context mContext;
    private final int mId;
    private String mTitle;
    private String mText;
    private String mBigText;
    private int mIcon;
    private boolean mAutoCancel;
    private Intent mResultIntent;
    private boolean mRingTone;
    private Notification mNotification;

    public ESQNotificationBuilder(Context context, int id) {
        mContext = context;
        mId = id;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setBigText(String bigText) {
        mBigText = bigText;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    public void setAutoCancel(boolean autoCancel) {
        mAutoCancel = autoCancel;
    }

    public void setResultIntent(Intent resultIntent) {
        mResultIntent = resultIntent;
    }

    public void withRingTone(boolean ringTone) {
        mRingTone = ringTone;
    }

    public ESQNotificationBuilder build() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(mIcon)
                .setContentTitle(mTitle)
                .setContentText(Html.fromHtml(mText))
                .setAutoCancel(mAutoCancel);
        // The expanded style is added only when big text was set; otherwise the notification gets
        // no BigTextStyle.
        if (mBigText != null) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(mBigText)));
        }
        if (mResultIntent != null) {
            // The notification id is also the PendingIntent request code, so builders with
            // different ids keep separate pending intents. FLAG_UPDATE_CURRENT lets a rebuild
            // under the same id put the new intent's extras into the existing one. FLAG_IMMUTABLE
            // stops whoever fires the intent from changing it.
            builder.setContentIntent(PendingIntent.getActivity(mContext, mId, mResultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The sound is set only on request; with false the builder gets no sound.
        if (mRingTone) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        mNotification = builder.build();
        return this;
    }

    public void show() {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification shows only in a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists makes no second channel, so doing this on
            // every show is fine.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.notification), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(mId, mNotification);
    }
}
