/*
 * Sends the value produced by genPostArgs() to the server and empties the local "played_video"
 * table once the server accepts it. postParamsWithArg() places that string under
 * m_resource_id_csv, alongside api_code, api_hp and api_proses=1. handleResponse() clears the
 * table through ESQSQLite, but only when the reply's "status" equals ESQConstants.STATUS_OK.
 */
package esq165.co.id.base.addons.esqpremium.model;

import android.content.Context;
import android.net.Uri;

import esq165.co.id.App;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.orm.ESQSQLite;
import esq165.co.id.core.orm.fields.ESQColumn;
import esq165.co.id.core.orm.fields.types.ESQInteger;
import esq165.co.id.data.ESQConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class ESQPlayedVideoModel extends ESQModel {
    public static final String AUTHORITY = App.APPLICATION_ID + ".provider.content.sync.played_video";
    public static final String URL = "https://premium.learning.example/resource/set_viewed_user_csv";

    public ESQPlayedVideoModel(Context context, ESQUser user) {
        super(context, "played_video", user);
    }

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }

    @Override
    public String url() {
        return URL;
    }

    @Override
    public void handleResponse(String response) throws JSONException {
        if(response!=null) {
            JSONObject objResponse = new JSONObject(response);
            int resp = objResponse.getInt("status");
            // Any other status leaves the rows in place, and a reply without a "status" key throws
            // JSONException instead.
            if (resp==ESQConstants.STATUS_OK) {
                ESQSQLite sqLite = new ESQSQLite(getContext(), ESQUser.current(getContext()));
                sqLite.clearTable(this);
            }
        }
    }

    @Override
    public String postParamsWithArg() {
        String arg = genPostArgs();
        // When genPostArgs() yields null, this returns null instead of building a body with an
        // empty m_resource_id_csv.
        if (arg == null) {
            return null;
        } else {
            Uri.Builder builder = new Uri.Builder();

            builder.appendQueryParameter("api_code", "YOUR_API_CODE");
            builder.appendQueryParameter("api_hp", ESQUser.current(getContext()).getUsername());
            builder.appendQueryParameter("api_proses", String.valueOf(1));
            builder.appendQueryParameter("m_resource_id_csv", arg);

            return builder.build().getEncodedQuery();
        }
    }

    /**
     * Unlike the id columns of the other models, this one is not marked not-null.
     */
    ESQColumn id = new ESQColumn("Video ID", ESQInteger.class).setReplaceOnConflict(true);
}
