/*
 * Stores one course's detail and its videos from a JSON response. handleResponse reads result as a
 * single object and builds one course row, plus one row for each entry of result.videos. It
 * bulk-inserts the course row under this model's own authority. It then inserts the video rows
 * under the URI of each model made from the relation columns, such as Videos, whose type is
 * ESQCourseVideo.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ESQCourseDetailModel extends ESQModel{
	public static final String AUTHORITY = App.APPLICATION_ID + ".provider.content.sync.course_detail";

	public ESQCourseDetailModel(Context context, ESQUser user) {
		super(context, "course.detail", user);
	}

	@Override
	public Uri uri() {
		return buildURI(AUTHORITY);
	}

	ESQColumn id = new ESQColumn("ID", ESQInteger.class)
		.setNotNull()
		.setReplaceOnConflict(true);

	ESQColumn status = new ESQColumn("Status", ESQInteger.class);

	ESQColumn thumbnail = new ESQColumn("Thumbnail", ESQText.class);

	ESQColumn title = new ESQColumn("Title", ESQText.class);

	ESQColumn description = new ESQColumn("Description", ESQText.class);

	ESQColumn intro = new ESQColumn("Introduction",ESQText.class);

	ESQColumn videos = new ESQColumn("Videos", ESQCourseVideo.class, ESQColumn.RelationType.OneToMany);

	@Override
	public void handleResponse(String response) throws JSONException {
		// A null response is ignored and writes nothing. Each getInt, getString and getJSON call
		// throws JSONException on a missing key or wrong type. All parsing finishes before the
		// first bulkInsert, so a malformed response leaves both tables untouched.
		if (response != null) {
			List<ESQColumn> relModel = getRelationColumns();
			List<ESQModel> listModel = new ArrayList<>();

			// Makes one empty model per relation column through createInstance with that column's
			// type. Each of these models later receives the full set of video rows.
			for(ESQColumn column : relModel){
				ESQModel newModel = new ESQModel(getContext(),null,ESQAccountManager.getActiveUser(getContext())).createInstance(column.getType());

				listModel.add(newModel);
			}

			Vector<ContentValues> vecCourseDetailValues = new Vector<>();
			Vector<ContentValues> vecVideoValues = new Vector<>();


			JSONObject objResponse = new JSONObject(response);

			JSONObject objResult = objResponse.getJSONObject("result");

			int id = objResult.getInt("id");
			String title = objResult.getString("title");
			String description = objResult.getString("description");
			String thumbnail = objResult.getString("thumbnail");
			int status = objResult.getInt("status");
			String intro = objResult.getString("intro");

			ContentValues cvCourseDetail = new ContentValues();

			// _id and id both take the server's course id, so the local key matches it.
			cvCourseDetail.put("_id",id);
			cvCourseDetail.put("id",id);
			cvCourseDetail.put("title",title);
			cvCourseDetail.put("description",description);
			cvCourseDetail.put("thumbnail",thumbnail);
			cvCourseDetail.put("status",status);
			cvCourseDetail.put("intro",intro);
			vecCourseDetailValues.add(cvCourseDetail);

			JSONArray objArray = objResult.getJSONArray("videos");

			int arrLength = objArray.length();
			// With three entries in videos, three rows are built, each carrying course_detail_id
			// set to this course's id to link it back. An empty array builds no rows, and the
			// video insert below is then skipped.
			for (int i = 0; i < arrLength; i++) {
				JSONObject arrObject = objArray.getJSONObject(i);

				int idVideo = arrObject.getInt("id");
				String titleVideo = arrObject.getString("title");
				String thumbnailVideo = arrObject.getString("thumbnail");
				String descriptionVideo = arrObject.getString("description");
				String video = arrObject.getString("video");
				String duration = arrObject.getString("duration");
				int sequence = arrObject.getInt("sequence");
				int played = arrObject.getInt("played");

				ContentValues contentValues = new ContentValues();
				contentValues.put("_id",idVideo);
				contentValues.put("id",idVideo);
				contentValues.put("title",titleVideo);
				contentValues.put("description",descriptionVideo);
				contentValues.put("video",video);
				contentValues.put("duration",duration);
				contentValues.put("course_detail_id",id);
				contentValues.put("sequence",sequence);
				contentValues.put("thumbnail",thumbnailVideo);
				contentValues.put("status",status);
				contentValues.put("played",played);

				// Each row is stamped in milliseconds with the clock time at the moment it is
				// built.
				contentValues.put("_write_date",System.currentTimeMillis());



				vecVideoValues.add(contentValues);

			}

			// This is always true here, since exactly one course row is added above.
			if (vecCourseDetailValues.size() > 0) {
				ContentValues[] arrContentValues = new ContentValues[vecCourseDetailValues.size()];
				vecCourseDetailValues.toArray(arrContentValues);
				getContext().getContentResolver().bulkInsert(uri(), arrContentValues);

			}

			// With one relation column, the same video rows are inserted once. Each extra relation
			// column inserts them again under that model's URI.
			for (ESQModel mod : listModel){
				if (vecVideoValues.size() > 0) {
					ContentValues[] arrContentValues = new ContentValues[vecVideoValues.size()];
					vecVideoValues.toArray(arrContentValues);
					getContext().getContentResolver().bulkInsert(mod.uri(), arrContentValues);

				}
			}

			// The cursor is opened and closed straight away, and its rows are never read.
			Cursor cursor = getContext().getContentResolver().query(uri(),null,null,null,null);
			if (cursor != null) cursor.close();

		}
	}

}
