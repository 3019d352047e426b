/*
 * Declares the local schema for the "latest.training" table: an ID, course and video ids, and text
 * for thumbnail, title, description and course name. It binds the model to the latest_video sync
 * authority. It overrides neither url(), postParams() nor handleResponse(), so the base class
 * behaviour applies to those.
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

public class ESQLatestTrainingModel extends ESQModel {
    public final static String AUTHORITY;

    static {
        AUTHORITY = App.APPLICATION_ID + ".provider.content.sync.latest_video";
    }

    ESQColumn id, course_id, video_id, thumbnail, title, description, course_name;

    public ESQLatestTrainingModel(Context context, ESQUser user) {
        super(context, "latest.training", user);
        // Unlike the inspiration ID, this one is marked replace-on-conflict but not not-null.
        id = new ESQColumn("ID", ESQInteger.class).setReplaceOnConflict(true);
        course_id = new ESQColumn("Course ID", ESQInteger.class);
        video_id = new ESQColumn("Video ID", ESQInteger.class);
        thumbnail = new ESQColumn("Thumbnail", ESQText.class);
        title = new ESQColumn("Title", ESQText.class);
        description = new ESQColumn("Description", ESQText.class);
        course_name = new ESQColumn("Course Name", ESQText.class);
    }

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }
}
