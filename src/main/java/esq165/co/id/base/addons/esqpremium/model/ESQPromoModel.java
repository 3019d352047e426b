/*
 * Syncs promotions and their partners from a remote JSON endpoint into two local content-provider
 * tables. url() and postParams() describe the request, and handleResponse parses the reply into
 * partner and promo rows. Partner rows go in through the URI of an ESQPartnerModel, and promo rows
 * go in through this model's own URI. The ESQColumn fields declare the promo table. The keys
 * written in handleResponse match those field names, not the label strings.
 */
package esq165.co.id.base.addons.esqpremium.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import esq165.co.id.App;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.auth.ESQAccountManager;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.orm.fields.ESQColumn;
import esq165.co.id.core.orm.fields.types.ESQInteger;
import esq165.co.id.core.orm.fields.types.ESQText;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ESQPromoModel extends ESQModel {

    public ESQPromoModel(Context context, ESQUser esqUser) {
        super(context, "promo", esqUser);
    }

    /**
     * Content authority that uri() turns into this model's URI, so promo reads and writes go
     * through it.
     */
    public static final String AUTHORITY = App.APPLICATION_ID + ".provider.content.sync.promo";

    /**
     * Required and replace-on-conflict; handleResponse writes the same value into both _id and id,
     * so syncing a promo id again overwrites its row.
     */
    ESQColumn id = new ESQColumn("ID", ESQInteger.class).setNotNull().setReplaceOnConflict(true);
    ESQColumn thumbnail = new ESQColumn("Thumbnail", ESQText.class);
    ESQColumn title = new ESQColumn("Title", ESQText.class);
    ESQColumn content = new ESQColumn("Content", ESQText.class);
    ESQColumn info = new ESQColumn("Info", ESQText.class);
    ESQColumn max_kuota_user_ambil = new ESQColumn("max_kuota_user_ambil", ESQInteger.class);
    ESQColumn diskon_persen = new ESQColumn("diskon_persen", ESQInteger.class);
    ESQColumn diskon_harga = new ESQColumn("diskon_harga", ESQInteger.class);
    ESQColumn program_id = new ESQColumn("Program ID", ESQInteger.class);
    ESQColumn program_nama = new ESQColumn("Program", ESQText.class);
    ESQColumn program_harga = new ESQColumn("Harga", ESQInteger.class);

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }

    @Override
    public void handleResponse(String data) throws JSONException {
        // A null body writes nothing and runs no queries.
        if ( data != null ) {
            // The base ESQModel with a null table serves only to create the partner model, bound
            // to the active account's user, whose uri() is the partner insert target.
            ESQModel esqModel = new ESQModel(getContext(), null, ESQAccountManager.getActiveUser(getContext())).createInstance(ESQPartnerModel.class);

            JSONObject objResponse = new JSONObject(data);
            // getJSONObject and getJSONArray throw JSONException when result, partner or promo is
            // missing, so a reply without either array stores nothing.
            JSONObject objResult = objResponse.getJSONObject("result");
            JSONArray objPartnerArray = objResult.getJSONArray("partner");
            JSONArray objPromoArray = objResult.getJSONArray("promo");

            Vector<ContentValues> vectorPartner = new Vector<ContentValues>();
            Vector<ContentValues> vectorPromo = new Vector<ContentValues>();

            /*.........................................................................................................................
            Partner
             ..........................................................................................................................*/
            int flength = objPartnerArray.length();

            // Each partner becomes one ContentValues; nothing is inserted until both loops finish.
            for (int i=0; i<flength; i++) {
                JSONObject objPartner = objPartnerArray.getJSONObject(i);
                int id = objPartner.getInt("id");
                String thumbnail = objPartner.getString("icon");
                String info = objPartner.getString("info");
                // org.json's getString returns the text "null" for a JSON null, so info and nama
                // are blanked here; icon and url are not, and may be stored as "null".
                if (info.equals("null")) {
                    info = "";
                }
                String nama = objPartner.getString("nama");
                if (nama.equals("null")) {
                    nama = "";
                }
                String url = objPartner.getString("url");

                ContentValues values = new ContentValues();
                // The server id fills both _id and id, so rows keep the remote identity.
                values.put("_id", id);
                values.put("id", id);
                values.put("thumbnail", thumbnail);
                values.put("info", info);
                values.put("nama", nama);
                values.put("url", url);

                vectorPartner.add(values);
            }

            /*.........................................................................................................................
            Promo
             ..........................................................................................................................*/
            flength = objPromoArray.length();
            Log.d(TAG, "promo Length :" + flength);

            // Only content, title and info get the "null" blanking; icon and m_paketprogram_nama
            // are stored as returned.
            for (int i=0; i<flength; i++) {
                JSONObject objpromo = objPromoArray.getJSONObject(i);
                int id = objpromo.getInt("id");
                String content = objpromo.getString("content");
                if (content.equals("null")) {
                    content = "";
                }
                String thumbnail = objpromo.getString("icon");
                String title = objpromo.getString("title");
                if (title.equals("null")) {
                    title = "";
                }
                String info = objpromo.getString("info");
                if (info.equals("null")) {
                    info = "";
                }
                // getInt throws if a field is missing or not numeric, so one malformed promo
                // aborts the whole reply before any promo or partner row is written.
                int max_kuota_user_ambil = objpromo.getInt("max_kuota_user_ambil");
                int diskon_persen = objpromo.getInt("diskon_persen");
                int diskon_harga = objpromo.getInt("diskon_harga");
                // The server's m_paketprogram_* fields are stored under program_id, program_nama
                // and program_harga.
                int program_id = objpromo.getInt("m_paketprogram_id");
                String program_nama = objpromo.getString("m_paketprogram_nama");
                int program_harga = objpromo.getInt("m_paketprogram_harga");

                ContentValues values = new ContentValues();
                values.put("_id", id);
                values.put("id", id);
                values.put("content", content);
                values.put("thumbnail", thumbnail);
                values.put("title", title);
                values.put("info", info);
                values.put("max_kuota_user_ambil", max_kuota_user_ambil);
                values.put("diskon_persen", diskon_persen);
                values.put("diskon_harga", diskon_harga);
                values.put("program_id", program_id);
                values.put("program_nama", program_nama);
                values.put("program_harga", program_harga);

                vectorPromo.add(values);
            }


            // The partner bulk insert is skipped when the partner array is empty.
            if (vectorPartner.size()>0){
                ContentValues[] contentValues = new ContentValues[vectorPartner.size()];
                vectorPartner.toArray(contentValues);
                getContext().getContentResolver().bulkInsert(esqModel.uri(), contentValues);
            }

            // Promos go to this model's own URI; an empty promo array skips the insert but the
            // queries below still run.
            if (vectorPromo.size()>0){
                ContentValues[] contentValues = new ContentValues[vectorPromo.size()];
                vectorPromo.toArray(contentValues);
                getContext().getContentResolver().bulkInsert(uri(), contentValues);
            }

            Cursor cursor = getContext().getContentResolver().query(uri(),null,null,null,null,null);
            if (cursor != null) cursor.close();
            Cursor partnerCursor = getContext().getContentResolver().query(esqModel.uri(),null,null,null,null,null);
            if (partnerCursor != null) partnerCursor.close();
        }
    }


    /**
     * Endpoint returned by url() for this model's request.
     */
    public static final String URL = "https://premium.vendor.example/promo/get_gallery_partner_json";

    @Override
    public String url() {
        return URL;
    }

    @Override
    public String postParams() {
        // Builds a form-encoded body; getEncodedQuery yields a percent-encoded string like
        // api_code=...&api_hp=..., with api_hp set to the current user's username.
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("api_code", "YOUR_API_CODE");
        builder.appendQueryParameter("api_hp", ESQUser.current(getContext()).getUsername());

        return builder.build().getEncodedQuery();
    }

}
