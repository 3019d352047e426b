/*
 * Fetches the current user's orders from the server, stores them in the local "orders" table, and
 * reads them back joined with payment instructions. url() and postParams() describe the request.
 * handleResponse parses the "master" array of the reply into one ContentValues per order and
 * bulk-inserts them through the content provider at uri(). Reads use defaultQueryBuilder() and
 * defaultProjection() together, so every projected column must be qualified by a table that the
 * builder's join names.
 */
package esq165.co.id.base.addons.esqpremium.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import esq165.co.id.App;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.orm.fields.ESQColumn;
import esq165.co.id.core.orm.fields.types.ESQDateTime;
import esq165.co.id.core.orm.fields.types.ESQInteger;
import esq165.co.id.core.orm.fields.types.ESQText;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ESQOrderHistoryModel extends ESQModel {
    public static final String TAG = ESQOrderHistoryModel.class.getSimpleName();
    public static final String AUTHORITY = App.APPLICATION_ID + ".provider.content.sync.orders";
    public static final String URL = "https://premium.learning.example/order/mine?tipe_output=6";

    public ESQOrderHistoryModel(Context context, ESQUser user) {
        // "orders" is also the table name that defaultProjection() and defaultQueryBuilder() write
        // out literally, so renaming it here means renaming it there too.
        super(context, "orders", user);
    }

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }

    @Override
    public String postParams() {
        // Builds only a query string, with no scheme or host. getEncodedQuery() returns the
        // form-encoded pairs, so a username "a b" ends up as "api_hp=a%20b" after the api_code
        // pair.
        Uri.Builder builder = new Uri.Builder();

        builder.appendQueryParameter("api_code", "YOUR_API_CODE");
        builder.appendQueryParameter("api_hp", ESQUser.current(getContext()).getUsername());

        return builder.build().getEncodedQuery();
    }

    @Override
    public void handleResponse(String response) throws JSONException {
        // super.handleResponse runs before the null check below, so the base class also sees a
        // null body.
        super.handleResponse(response);
        if (response!=null) {
            // A missing key or wrong value type makes any getX call below throw JSONException.
            // Every insert comes after the loop, so one bad order aborts the whole batch and
            // nothing is written.
            JSONObject objResponse = new JSONObject(response);
            JSONArray objResult = objResponse.getJSONArray("master");
            int resultLength = objResult.length();

            Vector<ContentValues> vecOrders = new Vector<ContentValues>();
            for (int i = 0; i < resultLength; i++) {
                JSONObject objOrder = objResult.getJSONObject(i);
                int id = objOrder.getInt("id");
                String nomor = objOrder.getString("nomor");
                int urut = objOrder.getInt("nomor_urut");
                int paket_id = objOrder.getInt("m_paketprogram_id");
                int userid = objOrder.getInt("s_user_id");
                String hp = objOrder.getString("s_user_hp");
                String person = objOrder.getString("u_person_nama");
                String nama = objOrder.getString("m_paketprogram_nama");
                int harga = objOrder.getInt("harga_paketprogram");
                int diskon = objOrder.getInt("diskon");
                int harga_s_diskon = objOrder.getInt("harga_setelah_diskon");
                String title = objOrder.getString("m_promo_title");
                // For a JSON null, org.json's getString returns the text "null", and this turns it
                // into an empty string. A promo whose title is literally "null" is blanked the
                // same way.
                if(title.equals("null")) {
                    title = "";
                }
                int status = objOrder.getInt("is_sudah_bayar");
                String date = objOrder.getString("bayar_at");
                String orderDate = objOrder.getString("created_at");
                int orderStatus = objOrder.getInt("t_order_status_id");

                ContentValues values = new ContentValues();
                // _id and id both get the server id, so the provider's row key equals the server's
                // key for the order.
                values.put("_id", id);
                values.put("id",id);
                values.put("nomor",nomor);
                values.put("nomor_urut",urut);
                values.put("paket_program_id",paket_id);
                values.put("user_id",userid);
                values.put("hp",hp);
                values.put("person_name",person);
                values.put("nama",nama);
                values.put("price",harga);
                values.put("discount",diskon);
                values.put("price_after_discount",harga_s_diskon);
                values.put("promo_title",title);
                values.put("status",status);
                values.put("payment_date",date);
                values.put("order_date",orderDate);
                values.put("order_status",orderStatus);

                vecOrders.add(values);
            }

            // An empty "master" array skips bulkInsert entirely, but the re-query below still
            // runs.
            if (vecOrders.size() > 0) {
                ContentValues[] orderArray = new ContentValues[vecOrders.size()];
                vecOrders.toArray(orderArray);
                getContext().getContentResolver().bulkInsert(uri(), orderArray);
            }
            // Runs after the inserts. Its cursor is not used here, so it is closed at once.
            Cursor cursor = getContext().getContentResolver().query(uri(), null, null, null, null);
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public String url() {
        return URL;
    }

    /**
     * Each field name matches a key put in handleResponse and a column in defaultProjection, so
     * all three must change together. "_id" is put and projected but has no field here. id is
     * declared not-null and replace-on-conflict.
     */
    ESQColumn id = new ESQColumn("ID", ESQInteger.class).setNotNull().setReplaceOnConflict(true);
    ESQColumn order_date = new ESQColumn("Order Date",ESQText.class);
    ESQColumn nomor = new ESQColumn("Number", ESQText.class);
    ESQColumn nomor_urut = new ESQColumn("Squence Number", ESQInteger.class);
    ESQColumn paket_program_id = new ESQColumn("Program Package ID", ESQInteger.class);
    ESQColumn user_id = new ESQColumn("User ID", ESQInteger.class);
    ESQColumn hp = new ESQColumn("User HP", ESQText.class);
    ESQColumn person_name = new ESQColumn("Person Name", ESQText.class);
    ESQColumn nama = new ESQColumn("Package Name", ESQText.class);
    ESQColumn price = new ESQColumn("Package Price", ESQInteger.class);
    ESQColumn discount = new ESQColumn("Discount", ESQInteger.class);
    ESQColumn price_after_discount = new ESQColumn("Discount", ESQInteger.class);
    ESQColumn promo_title = new ESQColumn("Promo Title", ESQText.class);
    ESQColumn status = new ESQColumn("status", ESQInteger.class);
    /**
     * payment_date is the only ESQDateTime column. order_date is ESQText, even though both receive
     * raw date strings from "bayar_at" and "created_at".
     */
    ESQColumn payment_date = new ESQColumn("Payment Date", ESQDateTime.class);
    ESQColumn order_status = new ESQColumn("Order Status",ESQInteger.class);

    @Override
    public String[] defaultProjection() {
        // Every column is aliased to a bare name, so cursor readers ask for "nama" or "va_number"
        // without a table prefix. The four bank_instructions columns are null for an order that
        // has no matching instruction row.
        final String[] packageProjections = {
                "orders._id",
                "orders.id AS id",
                "orders.order_date AS order_date",
                "orders.nomor AS nomor",
                "orders.nomor_urut AS nomor_urut",
                "orders.paket_program_id AS paket_program_id",
                "orders.user_id AS user_id",
                "orders.hp AS hp",
                "orders.person_name AS person_name",
                "orders.nama AS nama",
                "orders.price AS price",
                "orders.discount AS discount",
                "orders.price_after_discount AS price_after_discount",
                "orders.promo_title AS promo_title",
                "orders.status AS status",
                "orders.payment_date AS payment_date",
                "orders.order_status AS order_status",
                "bank_instructions.bank AS bank",
                "bank_instructions.va_number AS va_number",
                "bank_instructions.company_code AS company_code",
                "bank_instructions.pdf_url AS pdf_url"
        };

        return packageProjections;
    }

    @Override
    public SQLiteQueryBuilder defaultQueryBuilder() {
        SQLiteQueryBuilder sProgramQueryBuilder = new SQLiteQueryBuilder();

        // The LEFT JOIN keeps every order, matching orders.nomor (the order number string) against
        // bank_instructions.id rather than orders.id. An order matched by two instruction rows
        // appears twice in the cursor.
        sProgramQueryBuilder.setTables(
                "orders LEFT JOIN bank_instructions ON orders.nomor = bank_instructions.id"
        );

        return sProgramQueryBuilder;
    }
}
