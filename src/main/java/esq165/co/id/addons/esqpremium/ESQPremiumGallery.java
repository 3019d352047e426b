/*
 * Shows a two-column grid of partner rows and an auto-scrolling promo slider, both fed by cursor
 * loaders, and lets the user add a promo's program to the shopping cart. onViewCreated starts both
 * loaders, and onLoadFinished routes each cursor by loader id: partner rows go straight into the
 * adapter, while promo rows go to SliderTask, which builds slider items on a background thread and
 * installs them on the main thread. An empty partner table requests one sync, and when the sync
 * observer reports it has stopped, both loaders restart. Tapping a promo checks the package's
 * is_ordered flag and then either warns the user or opens the add-to-cart dialog, whose
 * confirmation inserts a cart row and opens ESQShoppingChart.
 */
package esq165.co.id.addons.esqpremium;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import esq165.co.id.R;
import esq165.co.id.addons.esqpremium.adapter.ESQPartnerCursorAdapter;
import esq165.co.id.addons.esqpremium.adapter.GallerySlideItems;
import esq165.co.id.addons.esqpremium.dialog.ESQAddToChartDialog;
import esq165.co.id.base.addons.esqpremium.model.ESQNewPackageModel;
import esq165.co.id.base.addons.esqpremium.model.ESQPartnerModel;
import esq165.co.id.base.addons.esqpremium.model.ESQPromoModel;
import esq165.co.id.base.addons.esqpremium.model.ESQShoppingChartModel;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.support.addons.fragment.BaseFragment;
import esq165.co.id.core.support.addons.fragment.IESQSyncStatusObserverListener;
import esq165.co.id.core.support.drawer.ESQDrawerItem;
import esq165.co.id.core.utils.ESQControls;
import esq165.co.id.widget.slider.SliderItem;
import esq165.co.id.widget.slider.SliderView;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ESQPremiumGallery extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
    IESQSyncStatusObserverListener, SwipeRefreshLayout.OnRefreshListener, ESQAddToChartDialog.AddToChartInterface, GallerySlideItems.GallerySliderInterface {

  /**
   * Registers this fragment with the sync status observer in onViewCreated.
   */
  public static final String TAG = ESQPremiumGallery.class.getSimpleName();
  /**
   * onCreateLoader and onLoadFinished both switch on these ids, so the two values must stay
   * distinct.
   */
  private static final int LOADER_PARTNER = 0;
  private static final int LOADER_PROMO = 1;

  private ESQModel mPromoModel;
  private ESQModel mChartModel;
  private ESQModel mPackageModel;
  private View mView;
  private ESQPartnerCursorAdapter adapter;
  private SliderView slidePromo;
  private GallerySlideItems gallerySliderItems;
  /**
   * The promo chosen in onClickPromo, which onSubmitOk reads after the dialog confirms. It is
   * assigned only just before the dialog is shown, so onSubmitOk depends on onClickPromo having
   * run first.
   */
  private SliderItem mSliderItem;

  ESQAddToChartDialog mAddToChartDialog;
  GallerySlideItems.GallerySliderInterface mGallerySliderInterface;

  /**
   * Set when an empty partner table first triggers onRefresh, so later empty results in this
   * fragment instance do not request another sync.
   */
  private Boolean mSyncRequested = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // These models are built before any view or loader exists. Their uri() values feed the promo
    // loader, the cart insert in onSubmitOk and the package lookup in onClickPromo.
    mPromoModel = new ESQModel(getActivity(), null, user()).createInstance(ESQPromoModel.class);
    mChartModel = new ESQModel(getActivity(), null, user()).createInstance(ESQShoppingChartModel.class);
    mPackageModel = new ESQModel(getActivity(), null, user()).createInstance(ESQNewPackageModel.class); 
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.esq_gallery, container, false);

    // The slider builder and the dialog call back into this fragment through the interfaces it
    // implements.
    mGallerySliderInterface = this;
    mAddToChartDialog = new ESQAddToChartDialog();
    mAddToChartDialog.setAddToChartInterface(this);
    mAddToChartDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

    RecyclerView rvPartner = (RecyclerView) view.findViewById(R.id.rvPartner);
    rvPartner.setHasFixedSize(true);

    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
    rvPartner.setLayoutManager(layoutManager);

    slidePromo = (SliderView) view.findViewById(R.id.slidePromo);
    gallerySliderItems = new GallerySlideItems(getActivity(), mGallerySliderInterface);

    // The adapter starts with no cursor, and onLoadFinished swaps the partner cursor in.
    adapter = new ESQPartnerCursorAdapter(getContext(), null);
    rvPartner.setAdapter(adapter);

    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // After this registration, onStatusChange is called as sync starts and stops.
    setHasSyncStatusObserver(TAG, this, db());

    mView = view;
    // Enabling SwipeRefreshLayout
    setHasSwipeRefreshView(mView, R.id.swipe_container, this);

    // Initialize loader manager
    getLoaderManager().initLoader(LOADER_PARTNER, null, this);
    getLoaderManager().initLoader(LOADER_PROMO, null, this);
  }

  @Override
  public List<ESQDrawerItem> drawerMenus(Context context) {
    return null;
  }

  @Override
  public Class<ESQPartnerModel> database() {
    return ESQPartnerModel.class;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // This returns null for an unknown id, when the partner model from database() has no uri, or
    // when the promo model is missing.
    CursorLoader cursorLoader = null;
    switch (id) {
      case LOADER_PARTNER:
        if (db().uri() != null) {
          cursorLoader = new CursorLoader(getActivity(), db().uri(), null, null, null, null);
        }
        break;
      case LOADER_PROMO:
        if (mPromoModel != null) {
          cursorLoader = new CursorLoader(getActivity(), mPromoModel.uri(), null, null, null, null);
        }
        break;
      default:
    }
    return cursorLoader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // Three hundred ms later, on the main thread, the spinner is hidden, the content is shown and
    // swipe refresh is bound again to the now visible container.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        ESQControls.setGone(mView, R.id.loadingProgress);
        ESQControls.setVisible(mView, R.id.swipe_container);
        setHasSwipeRefreshView(mView, R.id.swipe_container, ESQPremiumGallery.this);
      }
    }, 300);

    // An empty partner cursor is swapped in too: the loader closes the cursor it replaces.
    if (data.getCount() > 0) {
      switch (loader.getId()) {
        case LOADER_PARTNER:
          adapter.swapCursor(data);
          break;
        case LOADER_PROMO:
          // Promo rows are turned into slider items off the main thread, from a cursor of its own.
          new SliderTask().execute(queryAgain(loader));
          break;
        default:
      }
    } else {
      // An empty promo cursor leaves the slider's current items in place. A sync is requested only
      // if the partner table itself is empty: the first empty result calls onRefresh, and any
      // later one finds mSyncRequested true and does nothing.
      if (loader.getId() == LOADER_PARTNER) adapter.swapCursor(data);
      if (db().isEmptyTable() && !mSyncRequested) {
        mSyncRequested = true;
        onRefresh();
      }
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
  }

  @Override
  public void onRefresh() {
    // With a network, a sync is requested for the promo authority and the spinner runs until
    // onStatusChange. Without one, the spinner is hidden and a toast is shown.
    if (inNetwork()) {
      parent().sync().requestSync(ESQPromoModel.AUTHORITY);

      setSwipeRefreshing(true);
    } else {
      hideRefreshingProgress();

      Toast.makeText(getActivity(), _s(R.string.toast_network_required), Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onStatusChange(boolean refreshing) {
    // Only when refreshing ends are both loaders restarted, so onLoadFinished runs again with the
    // synced rows.
    if (!refreshing) {
      getLoaderManager().restartLoader(LOADER_PARTNER, null, this);
      getLoaderManager().restartLoader(LOADER_PROMO, null, this);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    slidePromo.stopAutoScroll();
  }

  @Override
  public void onSubmitOk() {
    // The cart row uses the program id for both paket_program_id and _id, and puts 1 in id.
    ContentValues values = new ContentValues();
    values.put("paket_program_id", mSliderItem.getProgramId());
    values.put("_id", mSliderItem.getProgramId());
    values.put("id", 1);

    getActivity().getContentResolver().insert(mChartModel.uri(), values);
    
    // After the insert, the drawer toggle is turned off and the cart screen is started with the
    // true flag.
    parent().setDrawerToggle(false);
    ESQShoppingChart fragment = new ESQShoppingChart();
    startFragment(fragment, true);
  }

  @Override
  public void onClickPromo(SliderItem sliderItem) {
    // The package row is found by appending the promo's program id to the package uri.
    Uri packageUri = ContentUris.withAppendedId(mPackageModel.uri(), sliderItem.getProgramId());
    Cursor cursor = getActivity().getContentResolver().query(packageUri, null, null, null, null, null);
	  
    // ordered stays 0 when no row matches, so a missing package row still opens the dialog. The
    // cursor is closed on both paths.
    int ordered = 0;
    if(cursor != null && cursor.getCount() > 0){
      cursor.moveToFirst();
      ordered = cursor.getInt(cursor.getColumnIndex("is_ordered"));
    }
    if (cursor != null) cursor.close();
	  
    if(ordered == 1){
      Toast.makeText(getContext(), R.string.warning_order_in_process, Toast.LENGTH_LONG).show();
    }
    else{
      mSliderItem = sliderItem;
      mAddToChartDialog.show(getActivity().getSupportFragmentManager(), ESQAddToChartDialog.class.getSimpleName());
    }
  }

  private class SliderTask extends AsyncTask<Cursor, Void, List<SliderItem>> {

    @Override
    protected List<SliderItem> doInBackground(Cursor... params) {
      Cursor data = params[0];
      // The task owns this cursor, so it closes it here once the items are built.
      List<SliderItem> items = gallerySliderItems.getItems(data);
      data.close();
      return items;
    }

    @Override
    protected void onPostExecute(List<SliderItem> promoSliderItem) {
      super.onPostExecute(promoSliderItem);
      if (getActivity() == null) return;  // the screen was left meanwhile

      slidePromo.setItems(getActivity().getSupportFragmentManager(), promoSliderItem);
      // A single item is shown without moving, and two or more auto-scroll every 3000 ms.
      if (promoSliderItem.size() > 1) {
        slidePromo.setScrollInterval(3000);
        slidePromo.startAutoScroll(3000);
      }
    }
  }
}
