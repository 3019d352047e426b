/*
 * Declares the "package_training" table and its provider authority, and defines no request or
 * response handling of its own. ESQPackageModel fills the table by bulk-inserting each package's
 * "detail" entries at this uri(), and its defaultProjection() reads the table back.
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

public class ESQPackageTrainingModel extends ESQModel {
    public static final String AUTHORITY = App.APPLICATION_ID + ".provider.content.sync.package_training";

    public ESQPackageTrainingModel(Context context, ESQUser user) {
        super(context, "package_training", user);
    }

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }

    /**
     * Holds the detail entry id that ESQPackageModel puts as "id"; it is not-null and
     * replace-on-conflict.
     */
    ESQColumn id = new ESQColumn("ID", ESQInteger.class).setNotNull().setReplaceOnConflict(true);
    ESQColumn package_id = new ESQColumn("Name", ESQInteger.class);
    ESQColumn nama = new ESQColumn("Name", ESQText.class);
    ESQColumn thumbnail = new ESQColumn("Thumbnail", ESQText.class);
    ESQColumn course_id = new ESQColumn("Training ID", ESQInteger.class);
    ESQColumn number_video = new ESQColumn("Number Of Videos", ESQInteger.class);
}
