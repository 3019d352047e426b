/*
 * Declares the "partner" table with id, thumbnail, nama, info and url columns, plus the provider
 * authority that uri() is built from. No url(), request parameters or response handling are
 * defined here.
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

public class ESQPartnerModel extends ESQModel {
    public static final String AUTHORITY = App.APPLICATION_ID + ".provider.content.sync.partner";

    public ESQPartnerModel(Context context, ESQUser user) {
        super(context, "partner", user);
    }

    @Override
    public Uri uri() {
        return this.buildURI(AUTHORITY);
    }

    /**
     * The key column is not-null and replace-on-conflict, like the id columns of the sibling
     * models.
     */
    ESQColumn id = new ESQColumn("ID", ESQInteger.class).setNotNull().setReplaceOnConflict(true);
    ESQColumn thumbnail = new ESQColumn("Thumbnail", ESQText.class);
    ESQColumn nama = new ESQColumn("Name", ESQText.class);
    ESQColumn info = new ESQColumn("Info", ESQText.class);
    ESQColumn url = new ESQColumn("URL", ESQText.class);
}
