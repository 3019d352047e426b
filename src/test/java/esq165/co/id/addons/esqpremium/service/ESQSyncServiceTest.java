/*
 * Runs sync services through TestAccounts.sync for a logged-in account, then reads what the
 * content provider stored by querying each model's uri through the ContentResolver. setUp logs in
 * and builds an ESQModel helper, which turns a model class into an instance for its uri and for
 * isEmptyTable checks. Some tests rely on the order of syncs. The my-training row is checked only
 * after the premium, course and progress syncs have run. A played-video upload is confirmed by a
 * later course sync that marks the video as viewed.
 */
package esq165.co.id.addons.esqpremium.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import esq165.co.id.TestAccounts;
import esq165.co.id.base.addons.esqpremium.model.ESQBankInstuctionModel;
import esq165.co.id.base.addons.esqpremium.model.ESQCourseModel;
import esq165.co.id.base.addons.esqpremium.model.ESQCourseVideo;
import esq165.co.id.base.addons.esqpremium.model.ESQInspirationModel;
import esq165.co.id.base.addons.esqpremium.model.ESQMyTrainingModel;
import esq165.co.id.base.addons.esqpremium.model.ESQNewPackageModel;
import esq165.co.id.base.addons.esqpremium.model.ESQOrderHistoryModel;
import esq165.co.id.base.addons.esqpremium.model.ESQPackageModel;
import esq165.co.id.base.addons.esqpremium.model.ESQPartnerModel;
import esq165.co.id.base.addons.esqpremium.model.ESQPlayedVideoModel;
import esq165.co.id.base.addons.esqpremium.model.ESQPremiumModel;
import esq165.co.id.base.addons.esqpremium.model.ESQPromoModel;
import esq165.co.id.base.addons.esqpremium.model.ESQReferralModel;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.request.HttpsPostRequest;
import esq165.co.id.data.ESQConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Each sync service's adapter fetches its model from the stand-in server and the provider stores it. */
@RunWith(RobolectricTestRunner.class)
public class ESQSyncServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private ESQModel helper;
    private ESQUser user;

    @Before
    public void setUp() {
        // Every test starts logged in, and this user is passed both to ESQModel and to each
        // TestAccounts.sync call.
        user = TestAccounts.logIn(context);
        // The helper is used here only through createInstance, to reach model uris and tables.
        helper = new ESQModel(context, null, user);
    }

    private Cursor query(Class<? extends ESQModel> model, long id, String selection, String... args) {
        Uri uri = helper.createInstance(model).uri();
        // A negative id queries the whole table, and any other id is appended to the model uri, so
        // id 11 gives uri/11. With no args, selectionArgs is passed as null.
        Cursor cursor = resolver.query(id < 0 ? uri : ContentUris.withAppendedId(uri, id), null, selection,
                args.length == 0 ? null : args, null);
        // The cursor is moved to its first row so callers can read columns straight away.
        cursor.moveToFirst();
        return cursor;
    }

    private static String text(Cursor cursor, String column) {
        // getColumnIndexOrThrow makes a misnamed column fail with IllegalArgumentException instead
        // of reading index -1.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    @Test
    public void programsWithCoursesThenInspirationChainThenMyPrograms() {
        // The inspiration table starts empty, so finding it filled after the premium sync shows
        // that one sync led to the other.
        assertTrue(helper.createInstance(ESQInspirationModel.class).isEmptyTable());
        TestAccounts.sync(user, ESQPremiumSyncService.class);

        Cursor program = query(ESQPremiumModel.class, 1, null);
        // Program 1 yields three rows, each repeating program_nama next to one course's
        // course_nama, and the first row carries the first course.
        assertEquals(3, program.getCount());  // one row per course of program 1
        assertEquals("Kecerdasan Emosi Dasar", text(program, "program_nama"));
        assertEquals("Mengenal Emosi", text(program, "course_nama"));
        // the chained sync stored the inspiration and its promos
        assertFalse(helper.createInstance(ESQInspirationModel.class).isEmptyTable());

        TestAccounts.sync(user, ESQCourseSyncService.class);
        // The progress sync runs after the premium and course syncs, which have already filled the
        // program and course rows.
        TestAccounts.sync(user, ESQProgressSyncService.class);
        Cursor mine = query(ESQMyTrainingModel.class, 2, null);
        assertEquals("Kepemimpinan", text(mine, "nama"));
        // Numeric columns are read as text through getString, so course 21 comes back as "21".
        assertEquals("21", text(mine, "course_id"));  // the program's first course, found through program and course rows
        assertEquals("4", text(mine, "number_videos"));
    }

    @Test
    public void courseVideosAndPlayedVideosSentThenCleared() {
        TestAccounts.sync(user, ESQCourseSyncService.class);
        Cursor course = query(ESQCourseModel.class, 11, null);
        assertEquals("1", text(course, "program_id"));
        // Videos are found by a course_id selection rather than by an appended id, and course 11
        // has three of them.
        Cursor videos = query(ESQCourseVideo.class, -1, "course_id =?", "11");
        assertEquals(3, videos.getCount());

        // as ESQVideoPlayer queues a finished video: id = its resource id
        ContentValues played = new ContentValues();
        played.put("id", 1112);
        // The _id 112 is the course video row that is checked again after the next course sync.
        played.put("_id", 112);
        resolver.insert(helper.createInstance(ESQPlayedVideoModel.class).uri(), played);
        TestAccounts.sync(user, ESQPlayedVideoSyncService.class);

        // After the played-video sync the queue table is empty again.
        assertTrue(helper.createInstance(ESQPlayedVideoModel.class).isEmptyTable());
        TestAccounts.sync(user, ESQCourseSyncService.class);
        // A fresh course sync brings video 112 back with is_viewed "1", so the play reached the
        // server and came back from it.
        assertEquals("1", text(query(ESQCourseVideo.class, 112, null), "is_viewed"));
    }

    @Test
    public void packagesWithTheirTrainingsAndPrices() {
        // The package sync stores the training name and package_id on each package row.
        TestAccounts.sync(user, ESQPackageSynService.class);
        Cursor basic = query(ESQPackageModel.class, 1, null);
        assertEquals("Paket Dasar", text(basic, "nama"));
        assertEquals("Kecerdasan Emosi Dasar", text(basic, "training_nama"));
        assertEquals("1", text(basic, "package_id"));

        TestAccounts.sync(user, ESQNewPackageService.class);
        // The price comes back as the text "150000" from the new-package table.
        assertEquals("150000", text(query(ESQNewPackageModel.class, 1, null), "price"));
    }

    @Test
    public void promosWithPartnersAndReferral() {
        TestAccounts.sync(user, ESQPromoGalleryService.class);
        // A single promo gallery sync fills both the promo table, with id 201 here, and the
        // partner table.
        assertEquals("Diskon Akhir Tahun", text(query(ESQPromoModel.class, 201, null), "title"));
        assertFalse(helper.createInstance(ESQPartnerModel.class).isEmptyTable());

        TestAccounts.sync(user, ESQReferralSynService.class);
        // The referral table is read whole, and its first row names the logged-in user's email as
        // agent.
        assertEquals(user.getEmail(), text(query(ESQReferralModel.class, -1, null), "s_user_email_agent"));
    }

    @Test
    public void ordersJoinTheirBankInstructions() throws Exception {
        // an order as the checkout makes it, with its bank instructions kept under its number
        JSONObject order = new JSONObject(HttpsPostRequest.getInstance().post(ESQConstants.ESQ_GET_ORDER_NUMBER,
                "api_hp=" + user.getUsername() + "&m_paketprogram_id=1"));
        ContentValues bank = new ContentValues();
        // The bank instruction row is keyed by the order number nomor, not by the numeric order
        // id.
        bank.put("id", order.getString("nomor"));
        bank.put("bank", order.getString("bank"));
        bank.put("va_number", order.getString("va_number"));
        resolver.insert(helper.createInstance(ESQBankInstuctionModel.class).uri(), bank);

        TestAccounts.sync(user, ESQOrderHistoryService.class);
        // The history row is looked up by the numeric order id, and its va_number can only come
        // from the bank row keyed by nomor, which shows the join.
        Cursor row = query(ESQOrderHistoryModel.class, order.getInt("id"), null);
        assertEquals(order.getString("nomor"), text(row, "nomor"));
        assertEquals(order.getString("va_number"), text(row, "va_number"));
    }
}
