/*
 * Shows the shopping cart: a list of cart packages from a CursorLoader, the summed sale price, and
 * a checkout button that opens the payment screen. Each load recomputes the total and hides the
 * total and checkout views when the cart is empty, while the list's own empty view covers the
 * rows. Removing an item goes through a confirmation dialog: the adapter reports the package URI,
 * the fragment keeps it, and the dialog's OK deletes that URI through the content resolver.
 */
package esq165.co.id.addons.esqpremium;

import android.content.Context;
import android.database.Cursor;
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
import android.widget.LinearLayout;
import android.widget.ListView;

import esq165.co.id.R;
import esq165.co.id.addons.esqpremium.adapter.ESQShoppingChartAdapter;
import esq165.co.id.addons.esqpremium.dialog.ESQRemovePackageDialog;
import esq165.co.id.base.addons.esqpremium.model.ESQShoppingChartModel;
import esq165.co.id.core.support.addons.fragment.BaseFragment;
import esq165.co.id.core.support.drawer.ESQDrawerItem;
import esq165.co.id.core.utils.ESQAppBarUtils;
import esq165.co.id.core.utils.ESQControls;
import esq165.co.id.core.utils.ESQResource;
import esq165.co.id.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ESQShoppingChart extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, ESQShoppingChartAdapter.RemoveItemInterface, ESQRemovePackageDialog.RemoveFromChartInterface {
  public static final String TAG = ESQShoppingChart.class.getSimpleName();
  /**
   * Same simple class name as TAG; it identifies the drawer entry built in drawerMenus.
   */
  public static final String KEY = ESQShoppingChart.class.getSimpleName();
  private ESQShoppingChartAdapter adapter;
  private View mView;
  /**
   * URI of the package waiting for confirmation, set by onRemoveItem and read by onSubmitOk, so a
   * removal must be requested before the dialog is confirmed.
   */
  private Uri mUri;
  /**
   * One dialog is created per view and reused for every removal.
   */
  private ESQRemovePackageDialog mRemovePackageDialog;

  @Override
  public List<ESQDrawerItem> drawerMenus(Context context) {
    // Contributes a single drawer entry that opens a new instance of this fragment.
    List<ESQDrawerItem> items = new ArrayList<>();
    items.add(new ESQDrawerItem(KEY).setTitle(ESQResource.string(context, R.string.shopping_chart))
        .setIcon(R.drawable.icon_shopping_cart)
        .setInstance(new ESQShoppingChart()));
    return items;
  }

  @Override
  public Class<ESQShoppingChartModel> database() {
    return ESQShoppingChartModel.class;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.esq_shopping_chart, container, false);
    mRemovePackageDialog = new ESQRemovePackageDialog();
    mRemovePackageDialog.setRemoveFromChartInterface(this);
    mRemovePackageDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    // Starts with no cursor; onLoadFinished swaps in the loaded rows.
    adapter = new ESQShoppingChartAdapter(getActivity(), null, 0);
    adapter.setRemoveItemInterface(this);
    ListView lvShoppingChart = (ListView) view.findViewById(R.id.lvShoppingChart);
    LinearLayout emptyListView = (LinearLayout) view.findViewById(R.id.emptyListView);
    // The ListView shows emptyListView itself whenever the adapter has no rows.
    lvShoppingChart.setEmptyView(emptyListView);
    lvShoppingChart.setAdapter(adapter);

    Button btnCheckout = (Button) view.findViewById(R.id.btnCheckout);
    btnCheckout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        parent().setDrawerToggle(false);
        ESQPaymentProcess fragment = new ESQPaymentProcess();
        startFragment(fragment, true);
      }
    });
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mView = view;
    ESQAppBarUtils.setAppBar(parent(), true, getString(R.string.shopping_chart));
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    return new CursorLoader(getActivity(), db().uri(), null, null, null, null);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    adapter.swapCursor(data);
    // The total and checkout button are shown only when the cart has rows; with no rows the
    // do-while below would read from an empty cursor, so this check must stay.
    if (data.getCount() > 0) {
      ESQControls.setVisible(mView, R.id.layout_total);
      ESQControls.setVisible(mView, R.id.btnCheckout);

      int index;
      int price;
      double totalPrice = 0;
      // Each sale_price is read as an int and added to a double; prices of 150000 and 250000 give
      // a total of 400000.0, which is then formatted as Rupiah.
      data.moveToFirst();
      do {
        index = data.getColumnIndex("sale_price");
        price = data.getInt(index);
        totalPrice += price;
      } while (data.moveToNext());

      ESQControls.setText(mView, R.id.tvTotalPrice, StringUtils.formatCurrencyRupiah(totalPrice));
    } else {
      ESQControls.setGone(mView, R.id.layout_total);
      ESQControls.setGone(mView, R.id.btnCheckout);
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
  }

  @Override
  public void onRemoveItem(Uri uri) {
    mUri = uri;
    // The dialog reports back through onSubmitOk, since this fragment was registered as its
    // listener in onCreateView.
    mRemovePackageDialog.show(getActivity().getSupportFragmentManager(), ESQRemovePackageDialog.class.getSimpleName());
  }

  @Override
  public void onSubmitOk() {
    // Deletes the single package whose URI was stored by the latest onRemoveItem.
    getActivity().getContentResolver().delete(mUri, null, null);
    adapter.notifyDataSetChanged();
  }
}
