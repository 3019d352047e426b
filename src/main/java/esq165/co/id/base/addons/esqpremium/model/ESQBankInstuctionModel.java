/*
 * Declares the storage model for bank payment instructions, with table name bank.instructions and
 * a content URI authority built from the application id. Its columns are all ESQColumn text
 * fields, and Order Id is the only one marked not null and replace on conflict. It has no url or
 * response parsing of its own.
 */
package esq165.co.id.base.addons.esqpremium.model;

import android.content.Context;
import android.net.Uri;

import esq165.co.id.App;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.orm.fields.ESQColumn;
import esq165.co.id.core.orm.fields.types.ESQText;

public class ESQBankInstuctionModel extends ESQModel {
    public static final String AUTHORITY = App.APPLICATION_ID + ".provider.content.sync.bank_instruction";

    ESQColumn id = new ESQColumn("Order Id",ESQText.class)
            .setNotNull()
            .setReplaceOnConflict(true);

    ESQColumn bank = new ESQColumn("BANK", ESQText.class);

    ESQColumn va_number = new ESQColumn("VA Number", ESQText.class);

    ESQColumn company_code = new ESQColumn("Company Code", ESQText.class);

    ESQColumn pdf_url = new ESQColumn("PDF URL", ESQText.class);


    public ESQBankInstuctionModel(Context context, ESQUser user) {
        super(context, "bank.instructions", user);
    }

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }

}
