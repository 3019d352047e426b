/*
 * Declares a two-column "notification_status" table keyed by a not-null, replace-on-conflict ID,
 * and binds it to its own sync authority.
 */
package esq165.co.id.base.addons.esqpremium.model;

import android.content.Context;
import android.net.Uri;

import esq165.co.id.App;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.orm.fields.ESQColumn;
import esq165.co.id.core.orm.fields.types.ESQInteger;

public class ESQNotificationStatusModel extends ESQModel {

    public final static String AUTHORITY;

    static {
        AUTHORITY = App.APPLICATION_ID + ".provider.content.sync.notification_status";
    }

    ESQColumn id,status;

    public ESQNotificationStatusModel(Context context, ESQUser user) {
        super(context, "notification_status", user);
        id     = new ESQColumn("ID", ESQInteger.class).setNotNull().setReplaceOnConflict(true);
        // Status defaults to 0 for rows inserted without a status value.
        status = new ESQColumn("Status", ESQInteger.class).setDefaultValue(0);
    }

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }
}
