/*
 * Fetches referral statistics for the current user, keyed by email, and stores them as one local
 * row. postParams sends the user's email. handleResponse first passes the body to the base class,
 * returns on null, and inserts the master object only when the reply's ok flag is 1. The column
 * labels Thumbnail, Name and Info differ from the field names, and the keys written in
 * handleResponse match the field names.
 */
package esq165.co.id.base.addons.esqpremium.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import esq165.co.id.App;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.orm.fields.ESQColumn;
import esq165.co.id.core.orm.fields.types.ESQInteger;
import esq165.co.id.core.orm.fields.types.ESQText;

import org.json.JSONException;
import org.json.JSONObject;

public class ESQReferralModel extends ESQModel {

    public ESQReferralModel(Context context, ESQUser esqUser) {
        super(context, "referral", esqUser);
    }

    /**
     * Content authority behind uri(); inserts and the closing query use it.
     */
    public static final String AUTHORITY = App.APPLICATION_ID + ".provider.content.sync.referral";

    /**
     * Replace-on-conflict id; with s_user_id_agent in both _id and id, each new reply for the same
     * agent replaces that agent's row.
     */
    ESQColumn id = new ESQColumn("ID", ESQInteger.class).setNotNull().setReplaceOnConflict(true);
    ESQColumn s_user_email_agent = new ESQColumn("Thumbnail", ESQText.class);
    ESQColumn jumlah_ref = new ESQColumn("Name", ESQInteger.class);
    ESQColumn jumlah_transaksi = new ESQColumn("Info", ESQInteger.class);

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }

    public static final String URL = "https://premium.vendor.example/person/ref/stat";

    @Override
    public String url() {
        return URL;
    }

    @Override
    public String postParams() {
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("api_code", "YOUR_API_CODE");
        // The request is keyed by the current user's email, encoded like
        // api_code=...&api_email=....
        builder.appendQueryParameter("api_email", ESQUser.current(getContext()).getEmail());

        return builder.build().getEncodedQuery();
    }

    @Override
    public void handleResponse(String data) throws JSONException {
        // The base class sees the raw body before this model parses it, including a null one.
        super.handleResponse(data);
        // A failed request arrives as null, as for the other models.
        if (data == null) return;

        JSONObject objResponse = new JSONObject(data);
        // getInt throws if ok is absent; any value other than 1 skips the insert but still runs
        // the query below.
        int ok = objResponse.getInt("ok");
        if (ok == 1) {
            JSONObject objMaster = objResponse.getJSONObject("master");

            int id = objMaster.getInt("s_user_id_agent");
            String user_agent = objMaster.getString("s_user_email_agent");
            int transaksi = objMaster.getInt("jumlah_transaksi");
            int ref = objMaster.getInt("jumlah_ref");

            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("id", id);
            values.put("s_user_email_agent", user_agent);
            values.put("jumlah_ref", ref);
            values.put("jumlah_transaksi", transaksi);

            // A single insert, not a bulk one, since each reply carries one master object.
            getContext().getContentResolver().insert(uri(), values);
        }

        Cursor cursor = getContext().getContentResolver().query(uri(),null,null,null,null,null);
        if (cursor != null) cursor.close();
    }

}
