/*
 * Shows one package record and lets the user add it to the shopping chart. The integer id from the
 * arguments does two jobs: the CursorLoader uses it to query that single row, whose fields go into
 * the image, info, price and name views. onSubmitOk later inserts it into the chart model's
 * content URI. The lifecycle order matters: onCreate reads the id and builds the chart model,
 * onCreateView wires the buy button to the dialog, and onViewCreated stores the root view before
 * starting the loader.
 */
package esq165.co.id.addons.esqpremium;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import esq165.co.id.R;
import esq165.co.id.addons.esqpremium.dialog.ESQAddToChartDialog;
import esq165.co.id.base.addons.esqpremium.model.ESQNewPackageModel;
import esq165.co.id.base.addons.esqpremium.model.ESQShoppingChartModel;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.support.addons.fragment.BaseFragment;
import esq165.co.id.core.support.drawer.ESQDrawerItem;
import esq165.co.id.core.utils.ESQAppBarUtils;
import esq165.co.id.core.utils.ESQControls;
import esq165.co.id.core.utils.StringUtils;

import java.util.List;

public class ESQPackageDetail extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, ESQAddToChartDialog.AddToChartInterface {

    public static final String TAG = ESQPackageDetail.class.getSimpleName();
    /**
     * Package id from the arguments, 0 if absent; used both as the id appended to the query URI
     * and as the inserted chart row's paket_program_id and _id.
     */
    private int mId;
    private View mView;
    SimpleDraweeView ivPackage;
    private TextView tvOriginalPrice;
    /**
     * Chart model instance; only its uri() is used, as the insert target in onSubmitOk.
     */
    private ESQModel mModel;
    private RelativeLayout rlPromo;
    ESQAddToChartDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be started with an arguments bundle; a bundle without "id" yields 0.
        mId = getArguments().getInt("id", 0);
        mModel = new ESQModel(getActivity(), null, ESQUser.current(getActivity())).createInstance(ESQShoppingChartModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.esq_package_detail, container, false);
        // A fresh dialog per created view, registered with this fragment so that its confirmation
        // arrives as onSubmitOk.
        dialog = new ESQAddToChartDialog();
        dialog.setAddToChartInterface(this);
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        ImageView ivCollapse = (ImageView) view.findViewById(R.id.ivCollapse);
        ivPackage = (SimpleDraweeView) view.findViewById(R.id.ivPackage);
        tvOriginalPrice = (TextView) view.findViewById(R.id.tvOriginalPrice);
        rlPromo = (RelativeLayout) view.findViewById(R.id.bgPromo);

        ivCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent().onBackPressed();
            }
        });

        Button btnBuyPackage = (Button) view.findViewById(R.id.btnBuyPackage);
        btnBuyPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show(getActivity().getSupportFragmentManager(), ESQAddToChartDialog.class.getSimpleName());
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ESQAppBarUtils.setAppBar(parent(),true,"Package Detail");
        // Stored before initLoader because onLoadFinished writes text through mView.
        mView = view;
        // Loader id 0 with this fragment as the callbacks, so the result comes back to
        // onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public List<ESQDrawerItem> drawerMenus(Context context) {
        return null;
    }

    @Override
    public Class<ESQNewPackageModel> database() {
        return ESQNewPackageModel.class;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Appends mId to db().uri(), e.g. id 12 gives .../12, so the query targets one row;
        // projection, selection and sort order are all null.
        Uri uri = ContentUris.withAppendedId(db().uri(), mId);
        return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor leaves every view as inflated; otherwise only the first row is read.
        if (data.getCount() > 0) {
            String imgUrl, nama, info;
            int discount, price;
            data.moveToFirst();
            nama = data.getString(data.getColumnIndex("nama"));
            imgUrl = data.getString(data.getColumnIndex("thumbnail"));
            ivPackage.setImageURI(Uri.parse(imgUrl));

            info = data.getString(data.getColumnIndex("info"));
            ESQControls.setText(mView, R.id.tvInfo, info);

            discount = data.getInt(data.getColumnIndex("promo_diskon"));
            // When promo_diskon is 0 or less, the promo badge and original price keep the
            // visibility the layout gives them.
            if (discount > 0) {
                rlPromo.setVisibility(View.VISIBLE);
                tvOriginalPrice.setVisibility(View.VISIBLE);
                int originalPrice = data.getInt(data.getColumnIndex("price"));
                // OR-ing in the strike-through flag keeps the paint flags the view already has.
                tvOriginalPrice.setPaintFlags(tvOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvOriginalPrice.setText(StringUtils.formatCurrencyRupiah(originalPrice));
            }
            // sale_price is what tvPrice shows, whether or not a discount applies.
            price = data.getInt(data.getColumnIndex("sale_price"));
            ESQControls.setText(mView, R.id.tvPrice, StringUtils.formatCurrencyRupiah(price));

            ESQControls.setText(mView, R.id.tvPackageName, nama);
            ESQControls.setText(mView, R.id.tvName, nama);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Called by ESQAddToChartDialog on confirmation: inserts a chart row with both
     * paket_program_id and _id set to mId and id set to 1, turns the drawer toggle off, then opens
     * ESQShoppingChart.
     */
    @Override
    public void onSubmitOk() {
        ContentValues values = new ContentValues();
        values.put("paket_program_id", mId);
        values.put("_id", mId);
        values.put("id", 1);
        getActivity().getContentResolver().insert(mModel.uri(), values);
        parent().setDrawerToggle(false);
        ESQShoppingChart fragment = new ESQShoppingChart();
        startFragment(fragment, true);
    }
}
