/*
 * Fetches published program packages with their training lists and stores them in two tables,
 * "esq_package" and "package_training". handleResponse walks the "master" array: each package
 * becomes one row, and each entry of its "detail" array becomes a training row carrying
 * esq_package_id. Packages are bulk-inserted through this model's uri(), and trainings through the
 * uri() of a separately created ESQPackageTrainingModel. Reads join the two tables back on that
 * id, giving one cursor row per package-training pair.
 */
package esq165.co.id.base.addons.esqpremium.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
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

public class ESQPackageModel extends ESQModel {
    public static final String AUTHORITY = App.APPLICATION_ID + ".provider.content.sync.esq_package";
    public static final String URL = "https://premium.learning.example/paketprogram/get_json_children?is_published=1";

    public ESQPackageModel(Context context, ESQUser user) {
        // "esq_package" is the table that defaultProjection() and defaultQueryBuilder() name
        // literally.
        super(context, "esq_package", user);
    }

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }

    @Override
    public void handleResponse(String response) throws JSONException {
        if (response!=null) {
            Log.d(TAG, "Response : "+response);
            // A base model is built only to call createInstance. It is given the active user from
            // ESQAccountManager, and the resulting package-training model's uri() targets the
            // package_training provider for the second insert.
            ESQModel relModel = new ESQModel(getContext(), null, ESQAccountManager.getActiveUser(getContext())).createInstance(ESQPackageTrainingModel.class);

            // All parsing finishes before any insert, so a JSONException on any package or detail
            // entry leaves both tables untouched.
            JSONObject objResponse = new JSONObject(response);
            JSONArray objResult = objResponse.getJSONArray("master");
            int resultLength = objResult.length();

            Vector<ContentValues> vecPackages = new Vector<ContentValues>();
            Vector<ContentValues> vecTraining = new Vector<ContentValues>();
            for (int i = 0; i < resultLength; i++) {
                JSONObject objPrice = objResult.getJSONObject(i);
                int id = objPrice.getInt("id");
                String thumbnail = objPrice.getString("icon");
                String nama = objPrice.getString("nama");
                String info = objPrice.getString("info");
                int price = objPrice.getInt("harga");

                ContentValues packvalues = new ContentValues();
                packvalues.put("_id", id);
                packvalues.put("id", id);
                packvalues.put("thumbnail", thumbnail);
                packvalues.put("nama", nama);
                packvalues.put("info", info);
                packvalues.put("price", price);

                vecPackages.add(packvalues);

                // Every package must have a "detail" array, because getJSONArray throws otherwise.
                // An empty array adds the package with no training rows.
                JSONArray objDetailArr = objPrice.getJSONArray("detail");
                int detailLength = objDetailArr.length();
                for (int j = 0; j < detailLength; j++) {
                    JSONObject objDetail = objDetailArr.getJSONObject(j);
                    int c_id = objDetail.getInt("id");
                    int course_id = objDetail.getInt("m_training_id");
                    String course_name = objDetail.getString("m_training_nama");
                    String course_thumbnail = objDetail.getString("m_training_icon");
                    int number_video = objDetail.getInt("jumlah_video");
                    // program_id comes from the detail entry itself, not from the enclosing
                    // package's id, and it is the value matched against esq_package.id in the
                    // join.
                    int program_id = objDetail.getInt("m_paketprogram_id");

                    ContentValues trainingValues = new ContentValues();
                    // The row key is the detail entry's own id. The training's m_training_id is
                    // stored separately as course_id.
                    trainingValues.put("_id", c_id);
                    trainingValues.put("id", c_id);
                    trainingValues.put("course_id", course_id);
                    trainingValues.put("nama", course_name);
                    trainingValues.put("thumbnail", course_thumbnail);
                    trainingValues.put("number_video", number_video);
                    trainingValues.put("esq_package_id", program_id);

                    vecTraining.add(trainingValues);
                }
            }

            // Packages are inserted before trainings, and each insert is skipped when its vector
            // is empty.
            if (vecPackages.size() > 0) {
                ContentValues[] programPriceArray = new ContentValues[vecPackages.size()];
                vecPackages.toArray(programPriceArray);
                getContext().getContentResolver().bulkInsert(uri(), programPriceArray);
            }

            if (vecTraining!=null && vecTraining.size() > 0) {
                ContentValues[] courseArray = new ContentValues[vecTraining.size()];
                vecTraining.toArray(courseArray);
                getContext().getContentResolver().bulkInsert(relModel.uri(), courseArray);
            }

            // Issued after both inserts. Its cursor is not used here, so it is closed at once.
            Cursor cursor = getContext().getContentResolver().query(uri(), null, null, null, null);
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public String postParams() {
        Uri.Builder builder = new Uri.Builder();

        builder.appendQueryParameter("api_code", "YOUR_API_CODE");
        builder.appendQueryParameter("api_hp", ESQUser.current(getContext()).getUsername());

        return builder.build().getEncodedQuery();
    }

    ESQColumn id = new ESQColumn("ID", ESQInteger.class).setNotNull().setReplaceOnConflict(true);
    ESQColumn nama = new ESQColumn("Name", ESQText.class);
    ESQColumn info = new ESQColumn("Info", ESQText.class);
    ESQColumn thumbnail = new ESQColumn("Thumbnail", ESQText.class);
    ESQColumn price = new ESQColumn("Price", ESQInteger.class);
    /**
     * A OneToMany relation to ESQPackageTrainingModel. handleResponse puts no value for it,
     * because the link is stored as esq_package_id on the training rows.
     */
    ESQColumn course = new ESQColumn("Videos", ESQPackageTrainingModel.class, ESQColumn.RelationType.OneToMany);

    @Override
    public String[] defaultProjection() {
        // Training columns get prefixed aliases (training_nama, training_thumbnail) so they don't
        // clash with the package's nama and thumbnail. For example, a package with three trainings
        // yields three rows that repeat the package columns. A package with none yields one row
        // whose five training columns are null.
        final String[] packageProjections = {
                "esq_package._id",
                "esq_package.id AS id",
                "esq_package.nama AS nama",
                "esq_package.info AS info",
                "esq_package.thumbnail AS thumbnail",
                "esq_package.price AS price",
                "package_training.nama AS training_nama",
                "package_training.thumbnail AS training_thumbnail",
                "package_training.course_id AS training_id",
                "package_training.esq_package_id AS package_id",
                "package_training.number_video AS training_num_videos"
        };

        return packageProjections;
    }

    @Override
    public SQLiteQueryBuilder defaultQueryBuilder() {
        SQLiteQueryBuilder sProgramQueryBuilder = new SQLiteQueryBuilder();

        sProgramQueryBuilder.setTables(
                "esq_package LEFT JOIN package_training ON esq_package.id = package_training.esq_package_id"
        );

        return sProgramQueryBuilder;
    }

    @Override
    public String url() {
        return URL;
    }
}
