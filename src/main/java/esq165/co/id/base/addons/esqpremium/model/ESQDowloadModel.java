/*
 * Declares a download_queue table with an integer id and an integer status, reached through its
 * own content URI authority. The id is marked not null and replace on conflict.
 */
package esq165.co.id.base.addons.esqpremium.model;

import android.content.Context;
import android.net.Uri;

import esq165.co.id.App;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.orm.fields.ESQColumn;
import esq165.co.id.core.orm.fields.types.ESQInteger;

public class ESQDowloadModel extends ESQModel{
	public static final String AUTHORITY = App.APPLICATION_ID + ".provider.content.sync.download_queue";

	public ESQDowloadModel(Context context, ESQUser user) {
		super(context, "download_queue", user);
	}

	@Override
	public Uri uri() {
		return buildURI(AUTHORITY);
	}

	ESQColumn id = new ESQColumn("ID", ESQInteger.class)
			.setNotNull()
			.setReplaceOnConflict(true);

	/**
	 * Status is a bare integer column with no constraints set.
	 */
	ESQColumn status = new ESQColumn("Status",ESQInteger.class);

}
