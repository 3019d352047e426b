/*
 * Declares the schema of the local "notification" table and binds it to the notification sync
 * authority. The columns hold title, body text, sender and sender image, expiry, an image, a
 * message code, a status flag and a package program id. It overrides only uri(), so fetching and
 * parsing come from the base class.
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

public class ESQNotificationModel extends ESQModel {

    public final static String AUTHORITY;

    static {
        AUTHORITY = App.APPLICATION_ID + ".provider.content.sync.notification";
    }

    ESQColumn id,title,isi,sender,expired_at,pesan_gambar,sender_image,kode_pesan,status,paket_program_id;

    public ESQNotificationModel(Context context, ESQUser user) {
        super(context, "notification", user);
        // ID is not-null and replace-on-conflict, while status is the only integer column apart
        // from the two ids.
        id              = new ESQColumn("ID", ESQInteger.class).setNotNull().setReplaceOnConflict(true);
        title           = new ESQColumn("Title", ESQText.class);
        isi             = new ESQColumn("Isi", ESQText.class);
        sender          = new ESQColumn("Email From", ESQText.class);
        // The expiry is kept as text, so any comparison against the current time has to parse it
        // first.
        expired_at      = new ESQColumn("Expired at", ESQText.class);
        pesan_gambar    = new ESQColumn("Gambar", ESQText.class);
        sender_image    = new ESQColumn("Sender Image", ESQText.class);
        kode_pesan      = new ESQColumn("Kode Pesan", ESQText.class);
        status          = new ESQColumn("Status", ESQInteger.class);
        paket_program_id= new ESQColumn("Program Id", ESQInteger.class);
    }

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }
}
