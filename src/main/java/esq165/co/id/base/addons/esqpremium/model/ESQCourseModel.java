/*
 * Fetches training levels from a fixed endpoint queried with is_published=1, then stores each
 * level as a course row and its resources as video rows. url() supplies the endpoint and
 * postParams() the form body. handleResponse walks the master array and builds a course row for
 * each entry, plus a video row for each entry of that course's videos array. It bulk-inserts all
 * videos through an ESQCourseVideo instance first, then all courses through this model's own URI.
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

public class ESQCourseModel extends ESQModel{
	public static final String URL = "https://api.example/training_level/get_json?is_published=1";
	public static final String AUTHORITY = App.APPLICATION_ID + ".provider.content.sync.course";

	public ESQCourseModel(Context context, ESQUser user) {
		super(context, "course", user);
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

	ESQColumn info = new ESQColumn("Info",ESQText.class);

	ESQColumn thumbnail = new ESQColumn("Thumbnail",ESQText.class);

	ESQColumn video_intro = new ESQColumn("Video Intro",ESQText.class);

	ESQColumn is_boleh_akses = new ESQColumn("Is Boleh Akses",ESQInteger.class);

	ESQColumn videos = new ESQColumn("Videos", ESQCourseVideo.class, ESQColumn.RelationType.OneToMany);

	/**
	 * Builds a query string of the form api_code=…&api_hp=…&api_proses=1. Uri.Builder
	 * percent-encodes each value, and getEncodedQuery returns only the part after the question
	 * mark. api_hp takes the current user's username, so ESQUser.current must return a user here,
	 * or the call throws a NullPointerException.
	 */
	@Override
	public String postParams() {
		final Uri.Builder builder = new Uri.Builder();

		builder.appendQueryParameter("api_code", "YOUR_API_CODE");
		builder.appendQueryParameter("api_hp", ESQUser.current(getContext()).getUsername());
		builder.appendQueryParameter("api_proses", String.valueOf(1));

		return builder.build().getEncodedQuery();
	}

	@Override
	public void handleResponse(String response) throws JSONException {
		// A null response writes nothing. Parsing for every course and video finishes before the
		// first bulkInsert. A missing key or wrong type anywhere therefore throws JSONException
		// before either table changes.
		if (response != null) {

			// This instance is used only for its uri(), the target of the video rows. It is built
			// with a null table name and the active user from the account manager.
			ESQModel newModel = new ESQModel(getContext(),null,ESQAccountManager.getActiveUser(getContext())).createInstance(ESQCourseVideo.class);

			Vector<ContentValues> vecCourseDetailValues = new Vector<>();
			Vector<ContentValues> vecVideoValues = new Vector<>();


			JSONObject objResponse = new JSONObject(response);

			JSONArray objArrResult = objResponse.getJSONArray("master");

			int resultLength = objArrResult.length();
			for (int i = 0; i < resultLength ; i++){


				JSONObject objResult = objArrResult.getJSONObject(i);

				int id = objResult.getInt("id");
				String nama = objResult.getString("nama");
				String  info = objResult.getString("info");
				// org.json's getString turns a JSON null into the text "null", so that value is
				// replaced with an empty string. A real string "null" is blanked the same way.
				if (info.equals("null")){
					info = "";
				}
				String thumbnail = objResult.getString("icon");
				int urut = objResult.getInt("urut");
				String video_intro = objResult.getString("video_intro");
				// Local column names differ from the server keys: m_training_id is stored as
				// program_id, and icon as thumbnail.
				int program_id = objResult.getInt("m_training_id");
				int is_akses = objResult.getInt("is_boleh_akses");

				Log.d(TAG,"IS_BOLEH_AKSES PROGRAM : " + is_akses);

				ContentValues cvCourseDetail = new ContentValues();

				cvCourseDetail.put("_id",id);
				cvCourseDetail.put("id",id);
				cvCourseDetail.put("nama",nama);
				cvCourseDetail.put("info",info);
				cvCourseDetail.put("thumbnail",thumbnail);
				cvCourseDetail.put("video_intro",video_intro);
				cvCourseDetail.put("urut",urut);
				cvCourseDetail.put("program_id",program_id);
				cvCourseDetail.put("is_boleh_akses",is_akses);


				vecCourseDetailValues.add(cvCourseDetail);



				JSONArray objArray = objResult.getJSONArray("videos");

				int arrLength = objArray.length();
				// Take a master array of two courses with three and zero videos. It yields two
				// course rows and three video rows. Video rows from all courses gather in one
				// vector, so they go in a single insert.
				for (int j = 0; j < arrLength; j++) {
					JSONObject arrObject = objArray.getJSONObject(j);

					int idVideo = arrObject.getInt("id");
					// course_id comes from the video's own m_training_level_id field, not from the
					// enclosing course's id.
					int courseId = arrObject.getInt("m_training_level_id");
					int programId = arrObject.getInt("m_training_id");

					String thumbnailVideo = arrObject.getString("m_resource_icon");
					String namaVideo = arrObject.getString("m_resource_nama");
					String infoVideo = arrObject.getString("info");
					if (infoVideo.equals("null")){
						infoVideo = "";
					}
					String video = arrObject.getString("m_resource_value");
					int isViewed = arrObject.getInt("is_viewed");
					int isBolehAkses = arrObject.getInt("is_boleh_akses");
					int urutVideo = arrObject.getInt("urut");
					int jenisResourceId = arrObject.getInt("m_jenisresource_id");
					int resourceId = arrObject.getInt("m_resource_id");
					String duration = arrObject.getString("m_resource_durasi");

					ContentValues contentValues = new ContentValues();
					contentValues.put("_id",idVideo);
					contentValues.put("id",idVideo);
					contentValues.put("nama",namaVideo);
					contentValues.put("info",infoVideo);
					contentValues.put("video",video);
					contentValues.put("course_id",courseId);
					contentValues.put("thumbnail",thumbnailVideo);
					contentValues.put("is_viewed",isViewed);
					contentValues.put("is_boleh_akses",isBolehAkses);
					contentValues.put("program_id",programId);
					// Each row gets the time it is built, in milliseconds.
					contentValues.put("_write_date",System.currentTimeMillis());
					contentValues.put("urut",urutVideo);
					contentValues.put("jenis_resource_id",jenisResourceId);
					contentValues.put("resource_id",resourceId);
					contentValues.put("m_resource_durasi",duration);

					vecVideoValues.add(contentValues);

				}
			}

			// Videos are inserted before courses. If no course has any video, this insert is
			// skipped and only courses are written. An empty master array writes nothing at all.
			if (vecVideoValues.size() > 0) {
				ContentValues[] arrContentValues = new ContentValues[vecVideoValues.size()];
				vecVideoValues.toArray(arrContentValues);
				getContext().getContentResolver().bulkInsert(newModel.uri(), arrContentValues);
			}



			if (vecCourseDetailValues.size() > 0) {
				ContentValues[] arrContentValues = new ContentValues[vecCourseDetailValues.size()];
				vecCourseDetailValues.toArray(arrContentValues);
				getContext().getContentResolver().bulkInsert(uri(), arrContentValues);

			}

			// The cursor is opened and closed straight away, without reading any rows.
			Cursor cursor = getContext().getContentResolver().query(uri(),null,null,null,null);
			if (cursor != null) cursor.close();

		}
	}

}
