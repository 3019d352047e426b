/*
 * Describes the local inspiration table and fills it from a remote endpoint. The constructor
 * declares six columns. uri() ties the model to a content provider authority, and url() with
 * postParams() supply the request address and its form-encoded body. handleResponse() turns the
 * reply into one row for the featured "inspirasi" object, followed by one row per "promo" entry.
 * It then writes all rows through the content resolver in a single bulk insert.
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

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ESQInspirationModel extends ESQModel {

    public final static String AUTHORITY;

    static {
        // The authority follows whatever App.APPLICATION_ID holds, and the content resolver only
        // reaches a provider that declares this same authority string.
        AUTHORITY = App.APPLICATION_ID + ".provider.content.sync.inspiration";
    }

    public final static String URL = "https://api.example/util/app_top_content?tipe_output=2";

    public static final String KEY_HANDS_UP_NOTIFICATION = "hands_up_notification";

    private static final String ACTION_REQUEST_PROMO = "action_request_promo";
    private static final int REQUEST_PROMO = 11102;

    ESQColumn id;
    ESQColumn content;
    ESQColumn thumbnail;
    ESQColumn title;
    ESQColumn info;
    ESQColumn quote;
    private final long DAY_IN_MILLIS = 1000 * 60 * 60 * 24;

    public ESQInspirationModel(Context context, ESQUser user) {
        super(context, "inspiration", user);
        // Only the ID column is declared not-null and replace-on-conflict. handleResponse() writes
        // the same number into both "id" and "_id" for every row it builds.
        id = new ESQColumn("ID", ESQInteger.class).setNotNull().setReplaceOnConflict(true);
        content = new ESQColumn("Content", ESQText.class);
        thumbnail = new ESQColumn("Thumbnail", ESQText.class);
        title = new ESQColumn("Title", ESQText.class);
        info = new ESQColumn("Info", ESQText.class);
        quote = new ESQColumn("Quote", ESQText.class);
    }

    @Override
    public String url() {
        return URL;
    }

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }

    @Override
    public String postParams() {
        // Produces a form-encoded string of two pairs, api_code and api_hp. The api_hp value is
        // the username of ESQUser.current(getContext()), not of the user passed to the
        // constructor.
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("api_code", "API_CODE_PLACEHOLDER");
        builder.appendQueryParameter("api_hp", ESQUser.current(getContext()).getUsername());
        return builder.build().getEncodedQuery();
    }

    @Override
    public void handleResponse(String response) throws JSONException {
        // A null response leaves the table untouched. Every key is read with a getX() call, so a
        // missing key or wrong type throws JSONException before bulkInsert runs, and no partial
        // batch is written.
        if(response != null) {
            Vector<ContentValues> vecInspiration = new Vector<>();
            JSONObject objResponse = new JSONObject(response);
            JSONObject objModel = objResponse.getJSONObject("models");
            JSONObject objInspiration = objModel.getJSONObject("inspirasi");

            int inspirationId = objInspiration.getInt("id");
            String inspirationTitle = objInspiration.getString("title");
            String inspirationQuote = objInspiration.getString("quote");
            // With org.json, getString() on a JSON null returns the text "null". Quote, content
            // and info are turned into empty strings here, while title and icon are stored exactly
            // as read.
            inspirationQuote = inspirationQuote.equals("null") ? "" : inspirationQuote;
            String inspirationContent = objInspiration.getString("content");
            inspirationContent = inspirationContent.equals("null") ? "" : inspirationContent;
            String inspirationInfo = objInspiration.getString("info");
            inspirationInfo = inspirationInfo.equals("null") ? "" : inspirationInfo;
            String inspirationIcon = objInspiration.getString("icon");

            ContentValues inspirationValues = new ContentValues();
            inspirationValues.put("id", inspirationId);
            inspirationValues.put("_id", inspirationId);
            inspirationValues.put("title", inspirationTitle);
            inspirationValues.put("quote", inspirationQuote);
            inspirationValues.put("content", inspirationContent);
            inspirationValues.put("info", inspirationInfo);
            inspirationValues.put("thumbnail", inspirationIcon);
            vecInspiration.add(inspirationValues);

            // Promo rows are appended after the inspiration row, so a reply carrying two promos
            // yields three rows in one insert, inspiration first.
            JSONArray objPromo = objModel.getJSONArray("promo");
            int promoLength = objPromo.length();
            for(int i=0;i<promoLength;i++){
                JSONObject arrObject = objPromo.getJSONObject(i);
                // The promo id is read as a string and then parsed, so a non-numeric value throws
                // NumberFormatException instead of JSONException.
                int id = Integer.parseInt(arrObject.getString("id"));
                String content = arrObject.getString("content");
                content = content.equals("null") ? "" : content;
                String thumbnail = arrObject.getString("icon");
                String title = arrObject.getString("title");
                String info = arrObject.getString("info");
                info = info.equals("null") ? "" : info;
                String quote = arrObject.getString("quote");
                quote = quote.equals("null") ? "" : quote;

                ContentValues contentValues = new ContentValues();
                contentValues.put("id", id);
                contentValues.put("_id", id);
                contentValues.put("content", content);
                contentValues.put("title", title);
                contentValues.put("info", info);
                contentValues.put("quote", quote);
                contentValues.put("thumbnail", thumbnail);
                vecInspiration.add(contentValues);
            }

            if (vecInspiration.size() > 0) {
                ContentValues[] arrContentValues = new ContentValues[vecInspiration.size()];
                vecInspiration.toArray(arrContentValues);
                // All collected rows go to the provider in one call, in the order they were built
                // above.
                getContext().getContentResolver().bulkInsert(uri(), arrContentValues);
            }

            // No rows are read, and the cursor is closed at once; only the provider's own handling
            // of a query call takes effect.
            Cursor cursor = getContext().getContentResolver().query(uri(), null, null, null, null, null);
            if (cursor != null) cursor.close();
        }
    }
}
