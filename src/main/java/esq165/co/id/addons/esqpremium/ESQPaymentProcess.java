/*
 * Reads the shopping chart's package ids and total when the view is made, and on Pay runs
 * OrderTask with the bank picked in the spinner. The task posts one order request per package and
 * stores each answer as a bank_instructions row and an order-history row. It then deletes every
 * chart row; any failure stops it with mError set. On success the screen shows the last order's
 * number, bank and virtual account, loads the merchant page, and requests syncs of order history
 * and new packages. On failure Pay shows again with the error.
 */
package esq165.co.id.addons.esqpremium;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import esq165.co.id.R;
import esq165.co.id.addons.esqpremium.utils.WebAppInterface;
import esq165.co.id.addons.instruction.ESQBankTransferInstructionActivity;
import esq165.co.id.base.addons.esqpremium.model.ESQBankInstuctionModel;
import esq165.co.id.base.addons.esqpremium.model.ESQNewPackageModel;
import esq165.co.id.base.addons.esqpremium.model.ESQOrderHistoryModel;
import esq165.co.id.base.addons.esqpremium.model.ESQShoppingChartModel;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.request.HttpsPostRequest;
import esq165.co.id.core.support.addons.fragment.BaseFragment;
import esq165.co.id.core.support.drawer.ESQDrawerItem;
import esq165.co.id.core.utils.ESQAppBarUtils;
import esq165.co.id.core.utils.ESQControls;
import esq165.co.id.core.utils.StringUtils;
import esq165.co.id.data.ESQConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkout: turns the shopping chart into orders. Each chart package is posted with the chosen bank
 * to ESQ_GET_ORDER_NUMBER, whose answer gives the order number and its virtual account; these are
 * stored as the order's bank_instructions row, next to the order itself. The chart is then emptied
 * and the merchant's payment page of the order shows.
 */
public class ESQPaymentProcess extends BaseFragment {
    public static final String TAG = ESQPaymentProcess.class.getSimpleName();

    private View mView;
    private Spinner spBank;
    /**
     * Filled in onViewCreated from the chart and read by OrderTask; each package id becomes one
     * order request.
     */
    private List<String> mPackageIds = new ArrayList<>();
    /**
     * These fields are overwritten by each order in OrderTask, so after several packages they hold
     * the last order's values. Before any order they are 0 or null, and the instruction and
     * details buttons pass them on as they are.
     */
    private int mOrderId;
    private String mOrderNumber;
    private String mBank;
    private String mVaNumber;
    /**
     * Set whenever OrderTask returns false, and shown as the toast.
     */
    private String mError;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.esq_payment_process, container, false);
        spBank = (Spinner) view.findViewById(R.id.spBank);
        spBank.setAdapter(ArrayAdapter.createFromResource(getActivity(), R.array.payment_banks,
                android.R.layout.simple_spinner_dropdown_item));

        Button btnPay = (Button) view.findViewById(R.id.btnPay);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked before the pay layout is hidden, so an offline tap
                // changes nothing on screen.
                if (!inNetwork()) {
                    Toast.makeText(getActivity(), _s(R.string.toast_network_required), Toast.LENGTH_LONG).show();
                    return;
                }
                ESQControls.setGone(mView, R.id.layout_pay);
                ESQControls.setVisible(mView, R.id.loadingProgress);
                // The spinner's text, taken from the payment_banks array, is sent as the bank
                // name.
                new OrderTask().execute(spBank.getSelectedItem().toString());
            }
        });

        Button btnInstruction = (Button) view.findViewById(R.id.btnInstruction);
        btnInstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ESQBankTransferInstructionActivity.class);
                // These extras take the values of the last order made and are unset until
                // OrderTask succeeds.
                intent.putExtra("bank", mBank);
                intent.putExtra("vanumber", mVaNumber);
                startActivity(intent);
            }
        });

        Button btnOrderDetails = (Button) view.findViewById(R.id.btnOrderDetails);
        btnOrderDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ESQOrderDetails fragment = new ESQOrderDetails();
                Bundle bundle = new Bundle();
                // mOrderId is the server's order id, not the order number.
                bundle.putInt("id", mOrderId);
                startFragment(fragment, true, bundle);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        ESQAppBarUtils.setAppBar(parent(), true, getString(R.string.payment));

        // The chart's package ids and its total, read the same way ESQShoppingChart sums them.
        double total = 0;
        // Cleared first so a recreated view does not append the chart's ids a second time.
        mPackageIds.clear();
        Cursor cursor = getActivity().getContentResolver().query(db().uri(), null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mPackageIds.add(String.valueOf(cursor.getInt(cursor.getColumnIndex("package_id"))));
                // Example: chart rows with sale_price 150000 and 250000 give a total of 400000,
                // shown as rupiah. The total is only shown, not sent.
                total += cursor.getInt(cursor.getColumnIndex("sale_price"));
            }
            cursor.close();
        }
        ESQControls.setText(mView, R.id.tvTotalPrice, StringUtils.formatCurrencyRupiah(total));
    }

    @Override
    public List<ESQDrawerItem> drawerMenus(Context context) {
        return null;
    }

    @Override
    public Class<ESQShoppingChartModel> database() {
        return ESQShoppingChartModel.class;
    }

    /**
     * Makes one order per chart package off the main thread. The result is true once every order's
     * bank instructions and row are stored and the chart is empty; otherwise mError holds the reason.
     */
    private class OrderTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... banks) {
            Context context = getActivity();
            // Built with the current user and used only to create the bank-instruction and
            // order-history models.
            ESQModel model = new ESQModel(context, null, ESQUser.current(context));
            try {
                for (String packageId : mPackageIds) {
                    String params = new Uri.Builder()
                            .appendQueryParameter("api_code", "YOUR_API_CODE")
                            .appendQueryParameter("api_hp", ESQUser.current(context).getUsername())
                            .appendQueryParameter("m_paketprogram_id", packageId)
                            .appendQueryParameter("bank", banks[0])
                            .build().getEncodedQuery();
                    // A null or non-OK answer ends the loop at once. Orders already stored for
                    // earlier packages stay stored and the chart is not emptied, so a new Pay
                    // posts every chart package again.
                    JSONObject order = response(HttpsPostRequest.getInstance().post(ESQConstants.ESQ_GET_ORDER_NUMBER, params));
                    if (order == null) return false;
                    // Example: a chart holding packages 3 and 7 makes two posts, and after the
                    // loop these fields describe the order for 7.
                    mOrderId = order.getInt("id");
                    mOrderNumber = order.getString("nomor");
                    mBank = order.getString("bank");
                    mVaNumber = order.getString("va_number");

                    // The order number is the bank_instructions row's id, which the orders join on.
                    ContentValues values = new ContentValues();
                    values.put("id", mOrderNumber);
                    values.put("bank", mBank);
                    values.put("va_number", mVaNumber);
                    values.put("company_code", order.getString("company_code"));
                    values.put("pdf_url", order.getString("pdf_url"));
                    context.getContentResolver().insert(model.createInstance(ESQBankInstuctionModel.class).uri(), values);

                    // The answer holds the order as order/mine gives it, so it is stored the same way.
                    model.createInstance(ESQOrderHistoryModel.class).handleResponse(
                            new JSONObject().put("master", new JSONArray().put(order.getJSONObject("order"))).toString());
                }
                // The ordered packages leave the chart.
                context.getContentResolver().delete(db().uri(), null, null);
                // Reached only after every package got an OK answer and the chart rows were
                // deleted; the null selection removes them all.
                return true;
            } catch (JSONException e) {
                // A missing key in an OK answer (id, nomor, bank, va_number, company_code, pdf_url
                // or order) lands here, and the JSON error message becomes the error.
                mError = e.getMessage();
                return false;
            }
        }

        /**
         * The answer's JSON when its status is STATUS_OK, else null with mError set.
         */
        private JSONObject response(String result) throws JSONException {
            // A null result from the post counts as a failed payment with the generic message.
            if (result == null) {
                mError = _s(R.string.payment_failed);
                return null;
            }
            JSONObject json = new JSONObject(result);
            // A response with no readable status throws JSONException to doInBackground's catch. A
            // non-OK status uses the server's message, or the generic text when there is none.
            if (json.getInt("status") != ESQConstants.STATUS_OK) {
                mError = json.optString("message", _s(R.string.payment_failed));
                return null;
            }
            return json;
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // If the fragment is detached the UI is skipped; the stored orders and the emptied
            // chart stay as they are.
            if (getActivity() == null) return;
            ESQControls.setGone(mView, R.id.loadingProgress);
            if (ok) {
                ESQControls.setText(mView, R.id.tvOrderNumber, mOrderNumber);
                ESQControls.setText(mView, R.id.tvBank, mBank);
                ESQControls.setText(mView, R.id.tvVaNumber, mVaNumber);
                ESQControls.setVisible(mView, R.id.layout_result);
                // The merchant's payment page of the order; its "done" button closes the app
                // through the page's bridge.
                WebView wvPayment = (WebView) mView.findViewById(R.id.wvPayment);
                // JavaScript must be on for the page's bridge, and the interface is exposed to the
                // page under the name Android.
                wvPayment.getSettings().setJavaScriptEnabled(true);
                wvPayment.addJavascriptInterface(new WebAppInterface(getActivity(), parent()), "Android");
                // The order number is uri-encoded into the nomor query parameter of
                // MERCHANT_BASE_URL.
                wvPayment.loadUrl(ESQConstants.MERCHANT_BASE_URL + "?nomor=" + Uri.encode(mOrderNumber));
                // The packages' ordered flags change on the server; the next syncs bring them.
                parent().sync().requestSync(ESQOrderHistoryModel.AUTHORITY);
                parent().sync().requestSync(ESQNewPackageModel.AUTHORITY);
            } else {
                // Pay comes back so the user can try again; mError holds the server's message, the
                // generic failure text or the JSON error.
                ESQControls.setVisible(mView, R.id.layout_pay);
                Toast.makeText(getActivity(), mError, Toast.LENGTH_LONG).show();
            }
        }
    }
}
