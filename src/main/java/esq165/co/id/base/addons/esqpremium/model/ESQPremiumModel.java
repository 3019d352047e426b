/*
 * Syncs training programs and their courses into the "program" and "course" tables and reads them
 * back joined. handleResponse parses the "master" array into program rows, and each program's
 * "detail" array into course rows tagged with program_id. It bulk-inserts programs through uri(),
 * then inserts the course rows through the uri() of a model created for each relation column from
 * getRelationColumns(). defaultQueryBuilder() and defaultProjection() join course.program_id back
 * to program.id, so a read returns one row per program-course pair.
 */
package esq165.co.id.base.addons.esqpremium.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import esq165.co.id.App;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.auth.ESQAccountManager;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.orm.fields.ESQColumn;
import esq165.co.id.core.orm.fields.types.ESQInteger;
import esq165.co.id.core.orm.fields.types.ESQText;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ESQPremiumModel extends ESQModel {
    public static final String AUTHORITY = App.APPLICATION_ID + ".provider.content.sync.program";
    public static final String URL = "https://premium.learning.example/training/get_json_children";

    public ESQPremiumModel(Context context, ESQUser user) {
        super(context, "program", user);
    }

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }

    @Override
    public String url() {
        return URL;
    }

    ESQColumn id = new ESQColumn("ID", ESQInteger.class).setNotNull().setReplaceOnConflict(true);
    ESQColumn nama = new ESQColumn("Name", ESQText.class);
    ESQColumn urut = new ESQColumn("Sequence", ESQInteger.class);
    ESQColumn thumbnail = new ESQColumn("Thumbnail", ESQText.class);
    ESQColumn info = new ESQColumn("Information", ESQText.class);
    /**
     * handleResponse builds its course model from this column's type, so changing the target class
     * changes where course rows are inserted.
     */
    ESQColumn courses = new ESQColumn("Courses", ESQCourseModel.class, ESQColumn.RelationType.OneToMany);

    @Override
    public String[] defaultProjection() {
        // Aliases carry a table prefix (program_nama, course_nama) so the shared id, nama and
        // thumbnail names don't collide. video_intro and is_boleh_akses are stored but not
        // projected. For example, a program with two courses gives two rows that repeat
        // program_nama, while a program with none gives one row with the course columns null.
        final String[] programProjections = {
                "program._id",
                "program.id AS program_id",
                "course.id AS course_id",
                "program.nama AS program_nama",
                "course.thumbnail AS course_thumbnail",
                "course.nama AS course_nama",
                "course.info AS course_info",
                "program.urut AS program_urut"
        };

        return programProjections;
    }

    @Override
    public SQLiteQueryBuilder defaultQueryBuilder() {
        SQLiteQueryBuilder sProgramQueryBuilder = new SQLiteQueryBuilder();

        // The LEFT JOIN keeps programs that have no courses.
        sProgramQueryBuilder.setTables(
                "program LEFT JOIN course ON program.id = course.program_id"
        );

        return sProgramQueryBuilder;
    }

    @Override
    public String postParams() {
        Uri.Builder builder = new Uri.Builder();

        builder.appendQueryParameter("api_code", "YOUR_API_CODE");
        builder.appendQueryParameter("api_hp", ESQUser.current(getContext()).getUsername());

        return builder.build().getEncodedQuery();
    }

    @Override
    public void handleResponse(String response) throws JSONException {
        if(response!=null) {
            // Creates one model per relation column, each through createInstance(column.getType())
            // on a base model bound to the active account user. For the courses column declared
            // here, that gives an ESQCourseModel.
            List<ESQColumn> relModel = this.getRelationColumns();
            List<ESQModel> listModel = new ArrayList<>();

            for (ESQColumn column : relModel) {
                ESQModel newModel = new ESQModel(getContext(), null, ESQAccountManager.getActiveUser(getContext())).createInstance(column.getType());
                listModel.add(newModel);
            }

            Vector<ContentValues> programValues = new Vector<ContentValues>();
            Vector<ContentValues> courseValues = new Vector<ContentValues>();

            // Get response for Program
            JSONObject respons = new JSONObject(response);
            // All parsing happens before any write, so a JSONException from a missing key or a
            // non-integer value leaves both tables unchanged.
            JSONArray result = respons.getJSONArray("master");
            int resultSize = result.length();
            for (int i = 0; i < resultSize; i++) {
                JSONObject objResult = result.getJSONObject(i);
                int id = objResult.getInt("id");
                String program = objResult.getString("nama");
                int urut = objResult.getInt("urut");
                String icon = objResult.getString("icon");
                String info = objResult.getString("info");

                // getString returns "null" for a JSON null, and this blanks it. Course info is
                // blanked the same way below, but icon and video_intro are not.
                if(info.equals("null")) {
                    info = "";
                }

                ContentValues resultValues = new ContentValues();
                resultValues.put("_id", id);
                resultValues.put("id", id);
                resultValues.put("nama", program);
                resultValues.put("urut", urut);
                resultValues.put("info", info);
                resultValues.put("thumbnail", icon);

                // Add to store data to vector
                programValues.add(resultValues);

                // Get response for Course
                JSONArray courses = objResult.getJSONArray("detail");
                int courseSize = courses.length();
                for (int j = 0; j < courseSize; j++) {
                    JSONObject objCourse = courses.getJSONObject(j);
                    int idCourse = objCourse.getInt("id");
                    String nama = objCourse.getString("nama");
                    String infoCourse = objCourse.getString("info");

                    if(infoCourse.equals("null")) {
                        infoCourse = "";
                    }

                    String iconCourse = objCourse.getString("icon");
                    String video_intro = objCourse.getString("video_intro");
                    int is_akses = objCourse.getInt("is_boleh_akses");

                    ContentValues values = new ContentValues();
                    values.put("_id", idCourse);
                    values.put("id",idCourse);
                    values.put("info",infoCourse);
                    values.put("nama", nama);
                    values.put("thumbnail", iconCourse);
                    // program_id is set from the enclosing program's id, and it is the value the
                    // join matches against program.id.
                    values.put("program_id", id);
                    values.put("video_intro", video_intro);
                    values.put("is_boleh_akses", is_akses);

                    // Add to store data to vector
                    courseValues.add(values);
                }
            }

            if(programValues.size() > 0) {
                ContentValues[] programArray = new ContentValues[programValues.size()];
                programValues.toArray(programArray);
                getContext().getContentResolver().bulkInsert(uri(), programArray);
            }

            // The same course array goes to every relation model, and the size check sits inside
            // the loop. For example, three programs with 2, 0 and 1 courses give one program
            // insert of 3 rows and, per relation model, one course insert of 3 rows.
            for (ESQModel mod : listModel) {
                if (courseValues.size() > 0) {
                    ContentValues[] courseArray = new ContentValues[courseValues.size()];
                    courseValues.toArray(courseArray);
                    getContext().getContentResolver().bulkInsert(mod.uri(), courseArray);
                }
            }

            // Runs after the inserts. Its cursor is not used here, so it is closed at once.
            Cursor cursor = getContext().getContentResolver().query(uri(), null, null, null, null);
            if (cursor != null) cursor.close();
        }
    }
}
