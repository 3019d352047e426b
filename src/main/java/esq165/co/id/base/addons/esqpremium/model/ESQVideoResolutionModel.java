/*
 * Declares the local video_resolution table, an id plus an integer resolution column, and exposes
 * it through its own content authority; it defines no request URL or response handling.
 */
package esq165.co.id.base.addons.esqpremium.model;

import android.content.Context;
import android.net.Uri;

import esq165.co.id.App;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.orm.fields.ESQColumn;
import esq165.co.id.core.orm.fields.types.ESQInteger;

public class ESQVideoResolutionModel extends ESQModel {

    public ESQVideoResolutionModel(Context context, ESQUser esqUser) {
        super(context, "video_resolution", esqUser);
    }

    public static final String AUTHORITY = App.APPLICATION_ID + ".provider.content.sync.resolution";

    /**
     * Unlike the other models' id columns, this one is not marked not-null, only
     * replace-on-conflict.
     */
    ESQColumn id = new ESQColumn("ID", ESQInteger.class).setReplaceOnConflict(true);
    ESQColumn resolution = new ESQColumn("Resolution Video", ESQInteger.class);

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }

}
