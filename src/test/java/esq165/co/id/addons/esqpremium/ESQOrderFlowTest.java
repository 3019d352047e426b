/*
 * End-to-end checks of the premium purchase flow against StubServer: the package list's promo,
 * validity and ordered states, the cart, checkout to a virtual-account order with its
 * instructions, a camera photo sent as payment proof, and the order history. Each test starts from
 * a reset server state and a logged-in user. Orders are seeded straight through the HTTPS client
 * when a test needs them. The relevant sync service is run, then the screen is opened from the
 * drawer. The helpers idle the main looper before reading the fragment container or a dialog, and
 * serverOrder reads back what the server stored.
 */
package esq165.co.id.addons.esqpremium;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import esq165.co.id.ESQActivity;
import esq165.co.id.R;
import esq165.co.id.TestAccounts;
import esq165.co.id.addons.esqpremium.dialog.ESQAddToChartDialog;
import esq165.co.id.addons.esqpremium.dialog.ESQRemovePackageDialog;
import esq165.co.id.addons.esqpremium.service.ESQNewPackageService;
import esq165.co.id.addons.esqpremium.service.ESQOrderHistoryService;
import esq165.co.id.addons.esqpremium.utils.WebAppInterface;
import esq165.co.id.addons.instruction.ESQBankTransferInstructionActivity;
import esq165.co.id.base.addons.esqpremium.model.ESQShoppingChartModel;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.request.HttpsPostRequest;
import esq165.co.id.core.support.drawer.ESQDrawerItem;
import esq165.co.id.core.utils.StringUtils;
import esq165.co.id.data.ESQConstants;
import stubs.server.StubServer;

import java.util.concurrent.CountDownLatch;

import static esq165.co.id.TestAccounts.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in: packages, cart, checkout, orders and payment proof. Its
 * catalogue: package 1 (150000, 6 months), 2 (300000, 20% promo, 12 months), 3 (200000 less
 * 25000, no time limit).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ESQOrderFlowTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ESQUser user;
    private ESQActivity activity;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        // Resetting before every test keeps orders from an earlier test out of the lists and
        // counts checked here.
        StubServer.resetState();
        user = TestAccounts.logIn(context);
    }

    /** Starts the main screen and picks the drawer item of that addon. */
    private Fragment open(Class<? extends Fragment> addon) {
        start();
        ListView drawer = activity.findViewById(R.id.drawer_list);
        // Every drawer item whose key equals the fragment class's simple name is clicked, not only
        // the first; if none matches, nothing is clicked and the container keeps whatever the main
        // screen put there.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((ESQDrawerItem) drawer.getItemAtPosition(i)).getKey().equals(addon.getSimpleName())) {
                drawer.performItemClick(null, i, i);
            }
        }
        return shown();
    }

    private void start() {
        activity = Robolectric.buildActivity(ESQActivity.class).setup().get();
    }

    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void confirm(Class<? extends DialogFragment> dialog) {
        // The dialog is looked up by its class's simple name as tag, so it must have been shown
        // under that tag. The first idle commits the show; the second commits whatever the OK
        // click changes.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialog.getSimpleName()))
                .getDialog().findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, so nothing carries over from
        // an earlier binding; the recycling check passes an old row instead.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    /** An order made on the stand-in outside the app; returns its nomor. */
    private String order(int packageId) throws Exception {
        // Posts to the server's add-order endpoint with the user's username as api_hp, bypassing
        // the app's screens, and takes "nomor" from the JSON answer.
        String answer = HttpsPostRequest.getInstance().post("https://premium.app.example/order/addnew",
                "api_hp=" + user.getUsername() + "&m_paketprogram_id=" + packageId);
        return new JSONObject(answer).getString("nomor");
    }

    private JSONObject serverOrder(String nomor) throws Exception {
        // The whole server state is parsed and its orders scanned by nomor; a missing order fails
        // the test with an AssertionError rather than returning null.
        JSONArray orders = new JSONObject(StubServer.state()).getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("nomor").equals(nomor)) return orders.getJSONObject(i);
        }
        throw new AssertionError("no order " + nomor + " on the stand-in");
    }

    @Test
    public void packageListShowsPromoValidityAndOrderState() throws Exception {
        // Packages 1 and 3 end up ordered and paid and package 2 ordered but unpaid; the sync then
        // carries these states into the package list.
        StubServer.markPaid(order(1));
        StubServer.markPaid(order(3));
        order(2);
        TestAccounts.sync(user, ESQNewPackageService.class);
        final ListView list = open(ESQNewPackage.class).getView().findViewById(R.id.lvPackage);
        waitUntil(() -> list.getCount() == 3);

        View dasar = row(list, 0);  // no promo; paid, 6 months: shows until when, stays buyable
        assertEquals(View.GONE, visibility(dasar, R.id.bgPromo));
        assertEquals(View.GONE, visibility(dasar, R.id.tvOriginalPrice));
        assertEquals("Valid for 6 months", text(dasar, R.id.tvMasaBerlaku));
        // The end of validity depends on when the test runs, so only its prefix is checked.
        assertTrue(text(dasar, R.id.tvExpired).startsWith("Active until 20"));
        assertTrue(dasar.findViewById(R.id.btnAddToChart).isEnabled());

        View lengkap = row(list, 1);  // its one-use promo went to the order; ordered, unpaid: not buyable
        assertEquals(View.GONE, visibility(lengkap, R.id.bgPromo));
        // The price shown is the full 300000 list price, since the promo no longer applies.
        assertEquals(StringUtils.formatCurrencyRupiah(300000), text(lengkap, R.id.tvPrice));
        assertFalse(lengkap.findViewById(R.id.btnAddToChart).isEnabled());
        assertEquals(View.VISIBLE, visibility(lengkap, R.id.bgCheck));

        View kepemimpinan = row(list, 2);  // promo left, struck-out price; paid with no time limit: not buyable
        assertEquals(View.VISIBLE, visibility(kepemimpinan, R.id.bgPromo));
        TextView original = kepemimpinan.findViewById(R.id.tvOriginalPrice);
        assertEquals(StringUtils.formatCurrencyRupiah(200000), original.getText().toString());
        // The struck-out look comes from the strike-through paint flag on the original price.
        assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // 200000 less 25000 gives the 175000 sale price shown beside the struck-out 200000.
        assertEquals(StringUtils.formatCurrencyRupiah(175000), text(kepemimpinan, R.id.tvPrice));
        assertEquals(View.GONE, visibility(kepemimpinan, R.id.tvMasaBerlaku));
        assertEquals(View.GONE, visibility(kepemimpinan, R.id.tvExpired));
        assertFalse(kepemimpinan.findViewById(R.id.btnAddToChart).isEnabled());
        assertEquals(View.VISIBLE, visibility(kepemimpinan, R.id.bgCheck));

        // a recycled row shows only what its new package has
        View reused = list.getAdapter().getView(0, kepemimpinan, list);
        // Package 1 bound into package 3's old view must switch off every element package 3 had
        // turned on, so the adapter has to reset each field, not only set the ones that apply.
        assertEquals(View.GONE, visibility(reused, R.id.bgPromo));
        assertEquals(View.GONE, visibility(reused, R.id.tvOriginalPrice));
        assertEquals(View.GONE, visibility(reused, R.id.bgCheck));
        assertTrue(reused.findViewById(R.id.btnAddToChart).isEnabled());
        reused = list.getAdapter().getView(2, dasar, list);
        // The reverse: package 3 bound into package 1's view must hide the validity and expiry
        // lines package 1 showed.
        assertEquals(View.GONE, visibility(reused, R.id.tvMasaBerlaku));
        assertEquals(View.GONE, visibility(reused, R.id.tvExpired));

        // syncs that reload the list while earlier rows are still being read
        CountDownLatch reads = TestAccounts.holdTasks();
        Fragment packages = shown();
        TestAccounts.syncWhileShown(user, ESQNewPackageService.class, packages);
        TestAccounts.syncWhileShown(user, ESQNewPackageService.class, packages);
        TestAccounts.runHeldTasks(reads);
        // After the overlapping reloads complete, the list still holds exactly one row per
        // package, neither doubled nor partial.
        assertEquals(3, list.getCount());
    }

    @Test
    public void addToCartFromListAndDetailThenRemove() {
        TestAccounts.sync(user, ESQNewPackageService.class);
        final ListView packages = open(ESQNewPackage.class).getView().findViewById(R.id.lvPackage);
        waitUntil(() -> packages.getCount() == 3);
        // Row 1 is package 2; its button opens the add-to-cart dialog, and confirming it leads to
        // the cart.
        row(packages, 1).findViewById(R.id.btnAddToChart).performClick();
        confirm(ESQAddToChartDialog.class);

        final View chart = ((ESQShoppingChart) shown()).getView();
        final ListView rows = chart.findViewById(R.id.lvShoppingChart);
        waitUntil(() -> rows.getCount() == 1);
        // the total is of sale prices: the promo's 240000, not the 300000 list price
        assertEquals(StringUtils.formatCurrencyRupiah(240000), text(chart, R.id.tvTotalPrice));
        assertEquals(View.VISIBLE, visibility(chart, R.id.btnCheckout));

        // Back returns to the package list, which reloads its rows, so the test waits for three
        // again.
        activity.onBackPressed();
        final ListView again = shown().getView().findViewById(R.id.lvPackage);
        waitUntil(() -> again.getCount() == 3);
        // The image in row 0 opens package 1's detail fragment.
        row(again, 0).findViewById(R.id.ivImageDetail).performClick();
        final View detail = ((ESQPackageDetail) shown()).getView();
        waitUntil(() -> "Paket Dasar".equals(text(detail, R.id.tvName)));
        assertEquals(StringUtils.formatCurrencyRupiah(150000), text(detail, R.id.tvPrice));
        detail.findViewById(R.id.btnBuyPackage).performClick();
        confirm(ESQAddToChartDialog.class);

        // every cart row has id 1, so the cart holds the last package put in
        final View chart2 = ((ESQShoppingChart) shown()).getView();
        final ListView rows2 = chart2.findViewById(R.id.lvShoppingChart);
        waitUntil(() -> rows2.getCount() == 1 && "Paket Dasar".equals(text(row(rows2, 0), R.id.tvName)));
        // The total follows the single remaining row, package 1 at 150000.
        assertEquals(StringUtils.formatCurrencyRupiah(150000), text(chart2, R.id.tvTotalPrice));

        row(rows2, 0).findViewById(R.id.btnDelete).performClick();
        confirm(ESQRemovePackageDialog.class);
        waitUntil(() -> rows2.getCount() == 0);
        // With no rows, the empty view replaces the total block and the checkout button.
        assertEquals(View.VISIBLE, visibility(chart2, R.id.emptyListView));
        assertEquals(View.GONE, visibility(chart2, R.id.layout_total));
        assertEquals(View.GONE, visibility(chart2, R.id.btnCheckout));
    }

    @Test
    public void checkoutMakesAnOrderWhoseInstructionsShowInItsDetails() throws Exception {
        TestAccounts.sync(user, ESQNewPackageService.class);
        ContentValues cart = new ContentValues();  // as the buy button stores it
        cart.put("paket_program_id", 2);
        // The row is written with _id 2 and id 1, pointing at package 2, which checks out at its
        // 240000 promo price.
        cart.put("_id", 2);
        cart.put("id", 1);
        Uri chartUri = new ESQModel(context, null, user).createInstance(ESQShoppingChartModel.class).uri();
        context.getContentResolver().insert(chartUri, cart);

        final View chart = open(ESQShoppingChart.class).getView();
        // The checkout button appears only once the cart loader has seen the row.
        waitUntil(() -> chart.findViewById(R.id.btnCheckout).getVisibility() == View.VISIBLE);
        chart.findViewById(R.id.btnCheckout).performClick();
        final View pay = shown().getView();
        assertEquals(StringUtils.formatCurrencyRupiah(240000), text(pay, R.id.tvTotalPrice));
        ((Spinner) pay.findViewById(R.id.spBank)).setSelection(1);
        pay.findViewById(R.id.btnPay).performClick();
        // Payment completes off the main thread; the result layout becoming visible marks the
        // server's answer arriving.
        waitUntil(() -> pay.findViewById(R.id.layout_result).getVisibility() == View.VISIBLE);

        String nomor = text(pay, R.id.tvOrderNumber);
        // The order number on screen finds the server's record, tying package, bank and VA number
        // to what the screen shows.
        JSONObject made = serverOrder(nomor);
        assertEquals(2, made.getInt("m_paketprogram_id"));
        assertEquals("Mandiri", made.getString("bank"));
        assertEquals(made.getString("va_number"), text(pay, R.id.tvVaNumber));
        // A successful checkout empties the local cart table.
        assertEquals(0, context.getContentResolver().query(chartUri, null, null, null, null).getCount());
        ShadowWebView page = shadowOf((WebView) pay.findViewById(R.id.wvPayment));
        // The payment page loads the merchant base URL with the order number as its nomor query.
        assertEquals(ESQConstants.MERCHANT_BASE_URL + "?nomor=" + nomor, page.getLastLoadedUrl());

        pay.findViewById(R.id.btnOrderDetails).performClick();
        final View details = ((ESQOrderDetails) shown()).getView();
        waitUntil(() -> "CREATED".equals(text(details, R.id.tvStatus)));
        assertEquals(nomor, text(details, R.id.tvOrderNumber));
        details.findViewById(R.id.btnDownloadInstruction).performClick();
        // Downloading the instruction starts an activity whose data is the pdf_url the server
        // stored.
        assertEquals(made.getString("pdf_url"), shadowOf(activity).getNextStartedActivity().getDataString());
        details.findViewById(R.id.btnInstruction).performClick();
        Intent how = shadowOf(activity).getNextStartedActivity();
        assertEquals(ESQBankTransferInstructionActivity.class.getName(), how.getComponent().getClassName());
        // The instruction screen is built from the intent the details screen started, so its
        // extras are the ones that screen passed.
        Activity instruction = Robolectric.buildActivity(ESQBankTransferInstructionActivity.class, how).setup().get();
        assertEquals("Mandiri", text(instruction.getWindow().getDecorView(), R.id.tvBank));
        assertTrue(text(instruction.getWindow().getDecorView(), R.id.tvInstruction).contains(made.getString("va_number")));
        ((WebAppInterface) page.getJavascriptInterface("Android")).closeActivity();  // the page's "done"
        // The page's closeActivity call, made through its JavaScript interface, finishes the main
        // activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraReceiptReachesTheStandIn() throws Exception {
        String nomor = order(1);
        TestAccounts.sync(user, ESQOrderHistoryService.class);
        start();
        ESQOrderDetails details = new ESQOrderDetails();
        Bundle args = new Bundle();
        // The details fragment is keyed by the server's numeric order id, not the nomor, and is
        // loaded directly instead of through the drawer.
        args.putInt("id", serverOrder(nomor).getInt("id"));
        details.setArguments(args);
        activity.loadFragment(details, true);
        final View view = shown().getView();
        // Details load asynchronously; the order number appearing shows they are bound.
        waitUntil(() -> nomor.equals(text(view, R.id.tvOrderNumber)));

        view.findViewById(R.id.btnUploadFie).performClick();
        View confirm = shown().getView();
        // denied before: the gallery and the camera ask again
        String[] denied = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Both permissions are denied with a rationale to show, so each action must request its
        // permission again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(denied);
        for (String permission : denied) {
            shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        confirm.findViewById(R.id.btnUploadFile).performClick();
        // The gallery pick is answered with a media URI; the last permission request must then be
        // for storage.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals(denied[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        confirm.findViewById(R.id.takeCamera).performClick();
        assertEquals(denied[1], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Once the camera is granted, the next tap starts the capture intent instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        confirm.findViewById(R.id.takeCamera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A 40 by 30 red bitmap, returned in the "data" extra as a camera thumbnail.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        final View upload = ((ESQCameraUpload) shown()).getView();
        // The upload screen is for the same order the details showed.
        assertEquals(nomor, text(upload, R.id.tvOrderNumber));
        upload.findViewById(R.id.btnSend).performClick();
        waitUntil(() -> context.getString(R.string.receipt_sent).equals(text(upload, R.id.tvUploadStatus)));
        JSONObject sent = serverOrder(nomor);
        // The server records a receipt and sets the order's status id to 4.
        assertTrue(sent.getInt("receipt") > 0);
        assertEquals(4, sent.getInt("t_order_status_id"));
    }

    @Test
    public void orderHistoryListsOrdersPastCreatedWithTheirStatus() throws Exception {
        // Two orders, only the second marked paid; the history leaves out orders still created, so
        // one row is expected.
        order(1);
        String paid = order(2);
        StubServer.markPaid(paid);
        TestAccounts.sync(user, ESQOrderHistoryService.class);

        final ListView list = open(ESQOrderHistory.class).getView().findViewById(R.id.lvOrderHistory);
        waitUntil(() -> list.getCount() == 1);  // the one still "created" is left out
        View row = row(list, 0);
        assertEquals(paid, text(row, R.id.tvOrderNumber));
        assertEquals("PAID", text(row, R.id.tvPaidStatus));
        assertEquals(View.VISIBLE, visibility(row, R.id.tvPayDate));

        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        final View details = ((ESQOrderDetails) shown()).getView();
        waitUntil(() -> "PAID".equals(text(details, R.id.tvStatus)));
        // The payment date is shown exactly as the server's bayar_at.
        assertEquals(serverOrder(paid).getString("bayar_at"), text(details, R.id.tvPaymentDate));
        // For a paid order the instruction and upload sections are hidden.
        assertEquals(View.GONE, visibility(details, R.id.layout_instruction));
        assertEquals(View.GONE, visibility(details, R.id.layout_upload));
    }
}
