/*
 * Declares the video table that the course models fill, with table name video and an authority
 * built from the application id. It has no url or response parsing. ESQCourseModel and
 * ESQCourseDetailModel create instances of it and bulk-insert video rows through its uri().
 */
package esq165.co.id.base.addons.esqpremium.model;

import android.content.Context;
import android.net.Uri;

import esq165.co.id.App;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.orm.fields.ESQColumn;
import esq165.co.id.core.orm.fields.types.ESQInteger;
import esq165.co.id.core.orm.fields.types.ESQText;

public class ESQCourseVideo extends ESQModel{
	public static final String AUTHORITY = App.APPLICATION_ID + ".provider.content.sync.video";

	public ESQCourseVideo(Context context, ESQUser user) {
		super(context, "video", user);
	}

	/**
	 * Passes the given authority to ESQModel's buildURI unchanged. This class does not override
	 * uri() itself.
	 */
	@Override
	public Uri buildURI(String authority) {
		return super.buildURI(authority);
	}

	/**
	 * Unlike the id columns of the other models here, this one is marked replace on conflict but
	 * not not null.
	 */
	ESQColumn id = new ESQColumn("ID",ESQInteger.class)
			.setReplaceOnConflict(true);

	ESQColumn nama = new ESQColumn("Nama",ESQText.class);

	ESQColumn info = new ESQColumn("Info",ESQText.class);

	ESQColumn video = new ESQColumn("Video",ESQText.class);

	ESQColumn thumbnail = new ESQColumn("Thumbnail",ESQText.class);

	ESQColumn program_id = new ESQColumn("Program",ESQInteger.class);

	ESQColumn is_boleh_akses = new ESQColumn("Akses?",ESQInteger.class);

	ESQColumn is_viewed = new ESQColumn("Viewed?",ESQInteger.class);

	ESQColumn urut = new ESQColumn("Sequence",ESQInteger.class);

	ESQColumn jenis_resource_id = new ESQColumn("Jenis Resource ID",ESQInteger.class);

	ESQColumn resource_id = new ESQColumn("Resource ID",ESQInteger.class);

	ESQColumn m_resource_durasi = new ESQColumn("Duration",ESQInteger.class);



}
