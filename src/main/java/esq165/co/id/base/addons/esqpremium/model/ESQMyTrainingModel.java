/*
 * Syncs the user's training programs into a local table. postParams() sends the user's credentials
 * with a processing flag. handleResponse() walks the "master" array and, for each entry, performs
 * two lookups in other local tables before writing the row. It first finds a premium program by
 * its exact name, then finds that program's first course, and stores that course id in course_id.
 * All rows are then bulk inserted together.
 */
package esq165.co.id.base.addons.esqpremium.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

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

public class ESQMyTrainingModel extends ESQModel {

    public final static String URL = "https://api.example/training/my_programs?is_published=1";
    /**
     * Built from App.APPLICATION_ID, so it must match the authority declared by the provider
     * serving the my.programs table.
     */
    public final static String AUTHORITY = App.APPLICATION_ID + ".provider.content.sync.my_programs";

    ESQColumn id,nama,info,thumbnail,number_videos,played_video,course_id,urut;

    public ESQMyTrainingModel(Context context, ESQUser user) {
        super(context, "my.programs", user);
        id = new ESQColumn("ID", ESQInteger.class).setReplaceOnConflict(true);
        nama = new ESQColumn("Name", ESQText.class);
        number_videos = new ESQColumn("Number of Videos", ESQInteger.class);
        played_video = new ESQColumn("Video Progress", ESQInteger.class);
        thumbnail = new ESQColumn("Thumbnail", ESQText.class);
        info = new ESQColumn("Info", ESQText.class);
        course_id = new ESQColumn("Course Id", ESQInteger.class);
        urut = new ESQColumn("Sequence", ESQInteger.class);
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
    public String postParams() {
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("api_code", "API_CODE_PLACEHOLDER");
        builder.appendQueryParameter("api_hp", ESQUser.current(getContext()).getUsername());
        // Adds a third pair, api_proses=1, which the inspiration and package requests do not send.
        builder.appendQueryParameter("api_proses", String.valueOf(1));
        return builder.build().getEncodedQuery();
    }

    @Override
    public void handleResponse(String response) throws JSONException {
        if(response != null){
            // These two models are created only to obtain the content URIs of the course and
            // premium program tables, both for the active account user.
            ESQModel modelCourse = new ESQModel(getContext(), null, ESQAccountManager.getActiveUser(getContext())).createInstance(ESQCourseModel.class);
            ESQModel modelProgram = new ESQModel(getContext(), null, ESQAccountManager.getActiveUser(getContext())).createInstance(ESQPremiumModel.class);
            Vector<ContentValues> resValue = new Vector<>();
            JSONObject objResponse    = new JSONObject(response);
            JSONArray objArray        = objResponse.getJSONArray("master");
            int arrLength             = objArray.length();
            for(int i=0;i<arrLength;i++){
                JSONObject objMyProg   = objArray.getJSONObject(i);
                int id                 = objMyProg.getInt("id");
                String nama            = objMyProg.getString("nama");
                int urut               = objMyProg.getInt("urut");
                int numVideos          = objMyProg.getInt("jumlah_video");
                int played_video       = objMyProg.getInt("played_video");
                String thumbnail       = objMyProg.getString("icon");
                String info            = objMyProg.getString("info");
                // Zero means "not found". courseId stays 0 when no program or course matches, and
                // a programId of 0 skips the course lookup entirely.
                int courseId           = 0;
                int programId          = 0;
                // Look up the program with this name, then its first course
                String sSelection      = "program_nama =?";
                String[] sArg          = {nama};
                // Programs are matched by exact name. The sort string carries LIMIT 1, so if
                // several programs share a name, the one with the lowest program_urut wins; for
                // example, programs named "A" with urut 2 and 1 give the one with urut 1.
                Cursor cursor          = getContext().getContentResolver().query(modelProgram.uri(), null, sSelection, sArg, "program_urut ASC LIMIT 1");
                if(cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // getColumnIndex returns -1 when the cursor has no program_id column, and
                        // getInt(-1) then throws.
                        programId = cursor.getInt(cursor.getColumnIndex("program_id"));
                    }
                    cursor.close();
                }

                if(programId != 0){
                    String sCorseSelection = "program_id=?";
                    String [] sCourseArg = {String.valueOf(programId)};
                    // Courses follow the same pattern. For a program 7 with courses at urut 1 (id
                    // 31) and urut 2 (id 32), course_id becomes 31.
                    Cursor cursorCourse = getContext().getContentResolver().query(modelCourse.uri(), null, sCorseSelection, sCourseArg, "urut ASC LIMIT 1");
                    if(cursorCourse != null) {
                        if (cursorCourse.getCount() > 0) {
                            cursorCourse.moveToFirst();
                            courseId = cursorCourse.getInt(cursorCourse.getColumnIndex("id"));
                        }
                        cursorCourse.close();
                    }
                }

                ContentValues contentValues = new ContentValues();
                // Both keys carry the server id, as in the other sync models here.
                contentValues.put("_id", id);
                contentValues.put("id", id);
                contentValues.put("nama", nama);
                contentValues.put("urut", urut);
                contentValues.put("number_videos", numVideos);
                contentValues.put("played_video", played_video);
                contentValues.put("thumbnail", thumbnail);
                contentValues.put("info", info);
                contentValues.put("course_id", courseId);
                resValue.add(contentValues);
            }
            // An empty master array inserts nothing. Any earlier parse failure throws before this
            // point, so a batch is written whole or not at all.
            if (resValue.size() > 0) {
                ContentValues[] arrValues = new ContentValues[resValue.size()];
                resValue.toArray(arrValues);
                getContext().getContentResolver().bulkInsert(uri(), arrValues);
            }
            // The cursor is closed without reading rows; only the provider's handling of the query
            // call takes effect.
            Cursor cursor = getContext().getContentResolver().query(uri(), null, null, null, null);
            if (cursor != null) cursor.close();
        }
    }
}
