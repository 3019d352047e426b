/*
 * Turns incoming Firebase data messages into stored notifications. The "body" entry of the data
 * map holds a JSON object whose fields are copied into a new notification row through the content
 * resolver. A system notification that opens ESQActivity is shown only while the message's expiry
 * time has not passed. Messages with an empty data map are ignored, and a body with a missing or
 * malformed field stores nothing, because every JSON read happens before the insert.
 */
package esq165.co.id.core.service;

import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import esq165.co.id.ESQActivity;
import esq165.co.id.R;
import esq165.co.id.base.addons.esqpremium.model.ESQNotificationModel;
import esq165.co.id.core.auth.ESQAccountManager;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.utils.ESQGenerateId;
import esq165.co.id.core.utils.StringUtils;
import esq165.co.id.core.utils.notification.ESQNotificationBuilder;
import esq165.co.id.data.ESQConstants;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ESQFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessaging";
    private static final String ACTION_REQUEST_NOTIFICATION = "Notification";
    private static final int REQUEST_NOTIFICATION = 100;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages that carry only a notification part have no data entries and are skipped, so
        // only data payloads become stored notifications.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            sendNotification(remoteMessage.getMessageId(),remoteMessage.getData());
        }
    }

    private void sendNotification(String messageId, Map<String, String> remoteData) {
        String bodyData = remoteData.get("body").toString();
        Log.d(TAG, "Notification Body : " + bodyData);
        try {
            JSONObject mData = new JSONObject(bodyData);

            // getString throws JSONException when a key is absent, so every field read here is
            // required; a JSON null comes back as the text "null".
            String title = mData.getString("title");
            String pesan = mData.getString("isi_pesan");
            String expiredAt = mData.getString("expired_at");

            String pesanImage = mData.getString("isi_pesan_gambar");
            String mSenderImage = mData.getString("pengirim_u_person_foto");
            String mSenderName = mData.getString("pengirim_u_person_nama");
            String kodePesan = mData.getString("kode_pesan");

            // The nested "data" object must also exist, though only its m_paketprogram_id field is
            // read.
            JSONObject mPaketProgram = mData.getJSONObject("data");

            String mtPaketProgramId = mPaketProgram.getString("m_paketprogram_id");
            // One timestamp serves as both the stored write date and the "now" compared with the
            // expiry, so the two always agree.
            long actualTimeInMIlis = System.currentTimeMillis();

            ESQGenerateId.getInstance();
            // The generated id is stored under both "id" and "_id", so the two columns hold the
            // same value.
            int idNotification = ESQGenerateId.generate();

            // The model is bound to the active account, and its uri() is the content URI the row
            // is inserted into.
            ESQModel mModel = new ESQModel(this, null, ESQAccountManager.getActiveUser(this)).createInstance(ESQNotificationModel.class);
            ContentValues values = new ContentValues();
            values.put("id", idNotification);
            values.put("_id", idNotification);
            values.put("title", title);
            values.put("isi", pesan);
            values.put("sender", mSenderName);
            values.put("sender_image", mSenderImage);
            values.put("pesan_gambar", pesanImage);
            values.put("_write_date",actualTimeInMIlis);
            values.put("status", 0);
            values.put("kode_pesan", kodePesan);
            values.put("expired_at", expiredAt);
            // The program id defaults to 0 when the value is empty or was a JSON null (read as
            // "null"); for example "42" is stored as 42 and "null" as 0.
            int pprogram_id = 0;
            if (!mtPaketProgramId.equals("null") && !mtPaketProgramId.equals("")) {
                pprogram_id = Integer.parseInt(mtPaketProgramId);
            }
            values.put("paket_program_id", pprogram_id);
            // The row is inserted before the expiry check, so expired messages are still saved,
            // just never shown.
            getContentResolver().insert(mModel.uri(), values);
            // The comparison below is inclusive, so a message whose expiry equals the current
            // millisecond is still shown.
            long expireAtMillis = StringUtils.getMillisFromDateTimeString(expiredAt);

            // Only show the notification while it has not expired yet
            if(actualTimeInMIlis<=expireAtMillis){
                // Tapping the notification opens ESQActivity with the boolean extra "notification"
                // set to true.
                Intent mIntent = new Intent(this, ESQActivity.class);
                mIntent.putExtra("notification",true);
                // All messages share ESQConstants.NOTIFICATION_ID as their notification id.
                ESQNotificationBuilder mNotification = new ESQNotificationBuilder(this,ESQConstants.NOTIFICATION_ID);
                mNotification.setTitle(title);
                mNotification.setText(pesan);
                mNotification.setBigText(pesan);
                mNotification.setIcon(R.mipmap.ic_launcher);
                mNotification.setAutoCancel(true);
                mNotification.setResultIntent(mIntent);
                mNotification.withRingTone(true);
                mNotification.build().show();
            }


        } catch (JSONException e) {
            // A JSON failure is only printed, and the message is dropped without a retry.
            e.printStackTrace();
        }
    }

}
