/*
 * Tests the provider behind model uris through the application's real ContentResolver. It
 * bulk-inserts program, course and package rows, then queries them. The checks cover the
 * program-to-course join, a row uri that narrows the join, and a sort order string that carries a
 * LIMIT. For the cart, a second insert with the same id replaces the first, and a delete by row
 * uri empties it.
 */
package esq165.co.id.core.orm.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import esq165.co.id.base.addons.esqpremium.model.ESQCourseModel;
import esq165.co.id.base.addons.esqpremium.model.ESQNewPackageModel;
import esq165.co.id.base.addons.esqpremium.model.ESQPremiumModel;
import esq165.co.id.base.addons.esqpremium.model.ESQShoppingChartModel;
import esq165.co.id.core.orm.ESQModel;

import static org.junit.Assert.assertEquals;

/** The provider behind every model uri: joins, row uris, sort orders with a limit, replace rules. */
@RunWith(RobolectricTestRunner.class)
public class ESQModelProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    /**
     * Only createInstance(...).uri() is called on it here, to get each model's uri.
     */
    private final ESQModel helper = new ESQModel(context, null, null);

    /**
     * Arguments alternate key and value, and each value is stored as its String form, so
     * row("urut", 1) puts "1". An odd count throws on keyValues[i + 1].
     */
    private static ContentValues row(Object... keyValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        return values;
    }

    @Test
    public void programRowsJoinTheirCoursesAndARowUriKeepsOneProgram() {
        Uri programs = helper.createInstance(ESQPremiumModel.class).uri();
        Uri courses = helper.createInstance(ESQCourseModel.class).uri();
        resolver.bulkInsert(programs, new ContentValues[]{
                row("_id", 1, "id", 1, "nama", "P1", "urut", 1), row("_id", 2, "id", 2, "nama", "P2", "urut", 2)});
        // Course 12 is inserted before course 11, so the LIMIT query below shows that urut
        // ordering is applied rather than insertion order.
        resolver.bulkInsert(courses, new ContentValues[]{
                row("_id", 12, "id", 12, "nama", "C12", "urut", 2, "program_id", 1),
                row("_id", 11, "id", 11, "nama", "C11", "urut", 1, "program_id", 1)});

        // The join keeps programs that have no course, so P1 appears once per course and P2 once,
        // which gives 3 rows. The sort qualifies _id with the program table name because the join
        // has more than one _id column.
        Cursor all = resolver.query(programs, null, null, null, "program._id ASC");
        assertEquals(3, all.getCount()); // two courses of P1, P2 with none
        all.close();

        // A row uri keeps the join but limits it to program _id 1, so P1's two courses give two
        // rows. Program columns come out prefixed, as program_nama.
        Cursor one = resolver.query(ContentUris.withAppendedId(programs, 1), null, null, null, null);
        assertEquals(2, one.getCount());
        one.moveToFirst();
        assertEquals("P1", one.getString(one.getColumnIndex("program_nama")));
        one.close();

        // The sort string ends in LIMIT 1. With urut ASC, the one row is C11 (urut 1), not C12,
        // which was inserted first.
        Cursor first = resolver.query(courses, null, "program_id=?", new String[]{"1"}, "urut ASC LIMIT 1");
        assertEquals(1, first.getCount());
        first.moveToFirst();
        assertEquals(11, first.getInt(first.getColumnIndex("id")));
        first.close();
    }

    @Test
    public void cartRowsJoinTheirPackageAndEachAddReplacesTheCart() {
        resolver.bulkInsert(helper.createInstance(ESQNewPackageModel.class).uri(), new ContentValues[]{
                row("_id", 1, "id", 1, "nama", "Dasar", "price", 150000),
                row("_id", 2, "id", 2, "nama", "Lengkap", "price", 300000)});
        Uri cart = helper.createInstance(ESQShoppingChartModel.class).uri();
        // as ESQPackageDetail.onSubmitOk writes it: id is always 1
        resolver.insert(cart, row("paket_program_id", 1, "_id", 1, "id", 1));
        // This insert has the same id 1 but a different _id and package. The cart still ends with
        // one row, so this insert replaces the package 1 row instead of adding a second.
        resolver.insert(cart, row("paket_program_id", 2, "_id", 2, "id", 1));

        // Cart rows come joined with their package, so nama and price read Lengkap and 300000 from
        // package 2.
        Cursor rows = resolver.query(cart, null, null, null, null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("Lengkap", rows.getString(rows.getColumnIndex("nama")));
        assertEquals(300000, rows.getInt(rows.getColumnIndex("price")));
        rows.close();

        // A delete by the row uri of _id 2 removes the single remaining row, so the query that
        // follows counts 0.
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(cart, 2), null, null));
        assertEquals(0, resolver.query(cart, null, null, null, null).getCount());
    }
}
