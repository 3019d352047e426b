/*
 * Syncs purchasable program packages and their promotions into a local table. The request posts
 * the user's credentials to the package endpoint. handleResponse() first hands the raw reply to
 * the base class, then maps each "master" element to one row holding price, promo details,
 * discounted price, order and payment flags, and validity data. All rows are written in one bulk
 * insert, and a query is then issued against the same URI.
 */
package esq165.co.id.base.addons.esqpremium.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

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

public class ESQNewPackageModel extends ESQModel {

    public final static String URL = "https://api.example/paketprogram/get_json_and_promo";
    /**
     * Built from App.APPLICATION_ID, so it must match the authority the package provider declares.
     */
    public final static String AUTHORITY = App.APPLICATION_ID + ".provider.content.sync.new_esq_package";

    ESQColumn id, nama,info,thumbnail,price,promo_id,promo_title,promo_content, promo_diskon,sale_price,is_ordered,is_paid,bln_berlaku,tgl_habis;

    public ESQNewPackageModel(Context context, ESQUser user) {
        super(context, "new_esq_package", user);
        // ID is the only column declared not-null and replace-on-conflict; both "_id" and "id"
        // receive the server id.
        id           = new ESQColumn("ID", ESQInteger.class).setNotNull().setReplaceOnConflict(true);
        nama         = new ESQColumn("Name", ESQText.class);
        info         = new ESQColumn("Info", ESQText.class);
        thumbnail    = new ESQColumn("Thumbnail", ESQText.class);
        price        = new ESQColumn("Price", ESQInteger.class);
        promo_id     = new ESQColumn("Promo Id", ESQText.class);
        promo_title  = new ESQColumn("Promo Title", ESQText.class);
        promo_content= new ESQColumn("Promo Content", ESQText.class);
        promo_diskon = new ESQColumn("Promo Disconunt", ESQInteger.class);
        sale_price   = new ESQColumn("Sale Price", ESQInteger.class);
        is_ordered   = new ESQColumn("Ordered?", ESQInteger.class);
        is_paid      = new ESQColumn("Paid?", ESQInteger.class);
        bln_berlaku  = new ESQColumn("QTY Bulan Berlaku", ESQInteger.class);
        tgl_habis    = new ESQColumn("Tgl Habis", ESQText.class);
    }

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }

    @Override
    public void handleResponse(String response) throws JSONException {
        // The base class handling runs first on the raw response, even when that response is null;
        // the parsing below starts only afterwards.
        super.handleResponse(response);

        Log.d(TAG, "RESPONSE NEW PACKAGE: " + response);
        if(response != null){
            JSONObject objResponse      = new JSONObject(response);
            JSONArray objResult         = objResponse.getJSONArray("master");
            int resultLength            = objResult.length();
            Vector<ContentValues> vecPackages = new Vector<>();
            // Each element of "master" becomes one row, and every key is required. getInt() throws
            // on a JSON null or non-numeric text, so one incomplete package aborts the whole batch
            // before any insert.
            for(int i=0;i<resultLength;i++){
                JSONObject objPrice     = objResult.getJSONObject(i);
                int id                  = objPrice.getInt("id");
                String thumbnail        = objPrice.getString("icon");
                String nama             = objPrice.getString("nama");
                String info             = objPrice.getString("info");
                int price               = objPrice.getInt("harga");
                // The promo fields are kept as plain strings, so a JSON null is stored as the text
                // "null" rather than as an empty string.
                String promoId          = objPrice.getString("promo_id");
                String promoTitle       = objPrice.getString("promo_title");
                String promoContent     = objPrice.getString("promo_content");
                int promoDiskon         = objPrice.getInt("promo_diskon");
                // The discounted price is taken from the server as given and is not recomputed
                // from harga and promo_diskon.
                int salePrice           = objPrice.getInt("harga_setelah_diskon");
                int ordered             = objPrice.getInt("is_ordered");
                int paid                = objPrice.getInt("is_paid");
                int berlaku             = objPrice.getInt("qty_bulan_berlaku");
                String tgl_habis        = objPrice.getString("tgl_habis");

                ContentValues packvalues = new ContentValues();
                packvalues.put("_id", id);
                packvalues.put("id", id);
                packvalues.put("thumbnail", thumbnail);
                packvalues.put("nama", nama);
                packvalues.put("info", info);
                // Reply keys are renamed on the way in: harga is stored as price,
                // harga_setelah_diskon as sale_price, and qty_bulan_berlaku as bln_berlaku.
                packvalues.put("price", price);
                packvalues.put("promo_id", promoId);
                packvalues.put("promo_title", promoTitle);
                packvalues.put("promo_content", promoContent);
                packvalues.put("promo_diskon", promoDiskon);
                packvalues.put("sale_price", salePrice);
                packvalues.put("is_ordered", ordered);
                packvalues.put("is_paid", paid);
                packvalues.put("tgl_habis", tgl_habis);
                packvalues.put("bln_berlaku", berlaku);
                vecPackages.add(packvalues);
            }

            if (vecPackages.size() > 0) {
                ContentValues[] programPriceArray = new ContentValues[vecPackages.size()];
                vecPackages.toArray(programPriceArray);
                getContext().getContentResolver().bulkInsert(uri(), programPriceArray);
            }
            // The cursor is closed without reading rows; only the provider's handling of the query
            // call takes effect.
            Cursor cursor = getContext().getContentResolver().query(uri(), null, null, null, null);
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public String postParams() {
        // Same two-pair body as the inspiration request: api_code, plus api_hp from the current
        // user's username.
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("api_code", "API_CODE_PLACEHOLDER");
        builder.appendQueryParameter("api_hp", ESQUser.current(getContext()).getUsername());
        return builder.build().getEncodedQuery();
    }

    @Override
    public String url() {
        return URL;
    }
}
