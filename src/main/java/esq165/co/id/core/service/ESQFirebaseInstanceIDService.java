/*
 * Reacts to a Firebase instance ID token refresh by reading the new token and posting it, with the
 * signed-in user's username and user id, as a form-encoded query string to a fixed HTTPS endpoint.
 * When no user is signed in, nothing is sent.
 */
package esq165.co.id.core.service;

import android.net.Uri;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import esq165.co.id.core.ESQUser;
import esq165.co.id.core.request.HttpsPostRequest;

public class ESQFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = ESQFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        ESQUser mESQUser = ESQUser.current(ESQFirebaseInstanceIDService.this);
        // A null current user means nobody is signed in, so the refreshed token is dropped and
        // nothing here retries it.
        if(mESQUser!=null){
            String POST_URL="https://premium.service.example/user/input";
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("api_code", "qxp");
            builder.appendQueryParameter("api_proses","1");
            builder.appendQueryParameter("api_hp", mESQUser.getUsername());
            builder.appendQueryParameter("id", mESQUser.getUserId());
            builder.appendQueryParameter("gcm", token);


            // With no scheme or path set, getEncodedQuery yields just the percent-encoded pairs
            // joined by "&", such as "api_code=qxp&api_proses=1&...", with no leading "?".
            String output = builder.build().getEncodedQuery();
            HttpsPostRequest.getInstance().post(POST_URL,output);
        }
    }

}
