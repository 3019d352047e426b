/*
 * Shows one order-history row, chosen by the integer "id" argument, and offers payment actions
 * that depend on its status. onCreateView builds the row URI and wires three buttons. Their
 * handlers read fields that onLoadFinished fills from the cursor. onViewCreated registers the sync
 * observer and starts loader 0 on that URI. After each sync stops refreshing, the loader restarts
 * and the fields and text views are filled again. Until the first load finishes, the bank and PDF
 * fields are null, so the two instruction buttons do nothing.
 */
package esq165.co.id.addons.esqpremium;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import esq165.co.id.R;
import esq165.co.id.addons.instruction.ESQBankTransferInstructionActivity;
import esq165.co.id.base.addons.esqpremium.model.ESQOrderHistoryModel;
import esq165.co.id.core.support.addons.fragment.BaseFragment;
import esq165.co.id.core.support.addons.fragment.IESQSyncStatusObserverListener;
import esq165.co.id.core.support.drawer.ESQDrawerItem;
import esq165.co.id.core.utils.ESQAppBarUtils;
import esq165.co.id.core.utils.ESQControls;
import esq165.co.id.core.utils.StringUtils;

import java.util.List;

public class ESQOrderDetails extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, IESQSyncStatusObserverListener {
    public static final String TAG = ESQOrderDetails.class.getSimpleName();
    private View mView;

    /**
     * Copied from the loaded row in onLoadFinished and read by the button handlers, so they hold
     * the most recently loaded values.
     */
    private String mBankName;
    private String mPaymentCode;
    private String mPdfUrl;
    private String mOrderId;

    private Uri mUri;

    /**
     * Numeric order_status codes read in onLoadFinished. Cancelled is 3 and pending is 4, so the
     * constants are not in numeric order. Any other value leaves the status text null.
     */
    private final int ORDER_CREATED = 1;
    private final int ORDER_PAID = 2;
    private final int ORDER_PENDING = 4;
    private final int ORDER_CANCELLED = 3;
    private final int ORDER_FAILED = 5;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.esq_order_details, container, false);

        // Expects arguments holding an int "id", which ESQOrderHistory fills from the row's _id.
        // Bundle.getInt returns 0 when the key is missing.
        int id = getArguments().getInt("id");
        // Appending the id gives a single-row URI, so id 12 addresses the row at the table URI
        // ending in /12. The loader created later queries this URI.
        mUri = ContentUris.withAppendedId(db().uri(), id);

        Button btnInstruction = (Button) view.findViewById(R.id.btnInstruction);
        btnInstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only after a load has set a bank name. It passes the bank and the virtual
                // account number, which onLoadFinished never leaves null.
                if (mBankName != null) {
                    Intent intent = new Intent(getActivity(), ESQBankTransferInstructionActivity.class);
                    intent.putExtra("bank", mBankName);
                    intent.putExtra("vanumber", mPaymentCode);

                    startActivity(intent);
                }
            }
        });

        Button btnDownloadInstruction = (Button) view.findViewById(R.id.btnDownloadInstruction);
        btnDownloadInstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pdf_url column value is opened with ACTION_VIEW, so whichever app handles
                // that URL shows it.
                if (mPdfUrl != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mPdfUrl));

                    startActivity(intent);
                }
            }
        });

        Button btnUploadFile = (Button) view.findViewById(R.id.btnUploadFie);
        btnUploadFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ESQPaymentConfirm fragment = new ESQPaymentConfirm();
                Bundle bundle = new Bundle();
                // Passes the order number from the "nomor" column as a String under "id", unlike
                // the int "id" this fragment itself receives.
                bundle.putString("id", mOrderId);

                startFragment(fragment, true, bundle);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasSyncStatusObserver(TAG, this, db());
        mView = view;

        ESQAppBarUtils.setAppBar(parent(), true, "Order Details");
        // Shows the up arrow in the action bar for this screen.
        parent().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public List<ESQDrawerItem> drawerMenus(Context context) {
        // Returns null, so this fragment adds no drawer entry and opens only from the order
        // history list.
        return null;
    }

    @Override
    public Class<ESQOrderHistoryModel> database() {
        return ESQOrderHistoryModel.class;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Relies on mUri, which onCreateView sets before onViewCreated starts the loader.
        return new CursorLoader(getActivity(), mUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor, for example when the row no longer exists, leaves every view and field
        // as it was.
        if (data.getCount() > 0) {
            data.moveToFirst();

            mOrderId = data.getString(data.getColumnIndex("nomor"));
            ESQControls.setText(mView, R.id.tvWriteDate, data.getString(data.getColumnIndex("order_date")));
            ESQControls.setText(mView, R.id.tvNoUrut, String.valueOf(data.getInt(data.getColumnIndex("nomor_urut"))));
            ESQControls.setText(mView, R.id.tvOrderNumber, data.getString(data.getColumnIndex("nomor")));
            ESQControls.setText(mView, R.id.tvPhoneNumber, data.getString(data.getColumnIndex("hp")));
            ESQControls.setText(mView, R.id.tvPersonName, data.getString(data.getColumnIndex("person_name")));
            ESQControls.setText(mView, R.id.tvPackageName, data.getString(data.getColumnIndex("nama")));
            // The price is read as an int and formatted as rupiah.
            ESQControls.setText(mView, R.id.tvPrice, StringUtils.formatCurrencyRupiah(data.getInt(data.getColumnIndex("price"))));

            mBankName = data.getString(data.getColumnIndex("bank"));
            mPdfUrl = data.getString(data.getColumnIndex("pdf_url"));
            // A null va_number becomes an empty string, so the instruction screen never gets a
            // null "vanumber" extra.
            mPaymentCode = data.getString(data.getColumnIndex("va_number")) == null ?"":data.getString(data.getColumnIndex("va_number"));

            int orderStatus = data.getInt(data.getColumnIndex("order_status"));
            String strStatus = null;
            // PAID, CANCELLED and FAILED hide the instruction and upload sections, while CREATED
            // and ON PROCESS leave them as they are. Nothing here shows them again on a later
            // load. For example, status 2 gives "PAID", hides both sections and fills the payment
            // date below.
            switch (orderStatus) {
                case ORDER_CREATED:
                    strStatus = "CREATED";
                    break;
                case ORDER_PAID:
                    strStatus = "PAID";
                    ESQControls.setGone(mView, R.id.layout_instruction);
                    ESQControls.setGone(mView, R.id.layout_upload);
                    break;
                case ORDER_CANCELLED:
                    strStatus = "CANCELLED";
                    ESQControls.setGone(mView, R.id.layout_instruction);
                    ESQControls.setGone(mView, R.id.layout_upload);
                    break;
                case ORDER_PENDING:
                    strStatus = "ON PROCESS";
                    break;
                case ORDER_FAILED:
                    strStatus = "FAILED";
                    ESQControls.setGone(mView, R.id.layout_instruction);
                    ESQControls.setGone(mView, R.id.layout_upload);
                    break;
            }

            ESQControls.setText(mView, R.id.tvStatus, strStatus);
            // The null check covers status codes outside the switch. The payment date is shown
            // only for a paid order.
            if (strStatus != null) {
                if (strStatus.equals("PAID")) {
                    ESQControls.setText(mView, R.id.tvPaymentDate, data.getString(data.getColumnIndex("payment_date")));
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onStatusChange(boolean refreshing) {
        // Reads the row again once a sync has finished, so the status and buttons follow the
        // server.
        if (!refreshing) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }
}
