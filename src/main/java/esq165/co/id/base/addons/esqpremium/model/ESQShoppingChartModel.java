/*
 * Keeps a cart table that stores only package ids and reads it joined with new_esq_package, so
 * each entry comes back with that package's name, price, promo fields and sale price.
 * defaultQueryBuilder supplies the join, and defaultProjection supplies table-qualified columns
 * with plain aliases.
 */
package esq165.co.id.base.addons.esqpremium.model;

import android.content.Context;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import esq165.co.id.App;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.orm.fields.ESQColumn;
import esq165.co.id.core.orm.fields.types.ESQInteger;

public class ESQShoppingChartModel extends ESQModel {
    public ESQShoppingChartModel(Context context, ESQUser esqUser) {
        super(context, "shopping_chart", esqUser);
    }

    public static final String AUTHORITY = App.APPLICATION_ID + ".provider.content.sync.shopping_chart";

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }

    ESQColumn id = new ESQColumn("ID", ESQInteger.class).setNotNull().setReplaceOnConflict(true);
    /**
     * Join key: matched against new_esq_package.id in defaultQueryBuilder.
     */
    ESQColumn paket_program_id = new ESQColumn("Paket Program Id", ESQInteger.class);

    @Override
    public String[] defaultProjection() {
        // Each column is qualified by table, since both tables have _id-style and id columns, and
        // aliased, so cursors see plain names such as price or package_id.
        String[] programProjections = {
                "shopping_chart._id AS _id",
                "shopping_chart.id AS id",
                "new_esq_package.id AS package_id",
                "new_esq_package.nama AS nama",
                "new_esq_package.thumbnail AS thumbnail",
                "new_esq_package.info AS info",
                "new_esq_package.price AS price",
                "new_esq_package.promo_id AS promo_id",
                "new_esq_package.promo_title AS promo_title",
                "new_esq_package.promo_content AS promo_content",
                "new_esq_package.promo_diskon AS promo_diskon",
                "new_esq_package.sale_price AS sale_price"
        };

        return programProjections;
    }

    @Override
    public SQLiteQueryBuilder defaultQueryBuilder() {

        // LEFT JOIN keeps cart entries whose package row is absent; their package columns come
        // back null.
        SQLiteQueryBuilder sProgramQueryBuilder = new SQLiteQueryBuilder();
        // Cart entries joined with their package details
        sProgramQueryBuilder.setTables(
                "shopping_chart LEFT JOIN new_esq_package " +
                        "ON shopping_chart.paket_program_id = new_esq_package.id"
        );

        return sProgramQueryBuilder;
    }
}
