/*
 * Builds the home screen from four cursor loaders: inspiration rows for a slider, program rows for
 * a vertical training list, latest videos for a horizontal strip, and at most one notification row
 * that, when present, replaces the slider with a notice panel. onLoadFinished routes each cursor
 * by loader id. Slider, program and video rows are turned into objects by AsyncTask subclasses,
 * each reading its own cursor from queryAgain on a background thread and handing the result to an
 * adapter or the slider on the main thread. An empty inspiration or program table triggers one
 * sync, and when the sync observer reports it has finished, all four loaders restart. Program and
 * video taps open ESQVideoTraining with the row's uri, and tapping the notice opens ESQNewPackage.
 */
package esq165.co.id.addons.esqpremium;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import esq165.co.id.App;
import esq165.co.id.R;
import esq165.co.id.addons.esqpremium.adapter.ESQHorizontalRVAdapter;
import esq165.co.id.addons.esqpremium.adapter.ESQTrainingRVAdapter;
import esq165.co.id.addons.esqpremium.adapter.ESQVideoLatestAdapter;
import esq165.co.id.addons.esqpremium.adapter.HomeSliderItems;
import esq165.co.id.addons.esqpremium.model.ESQCourseProgram;
import esq165.co.id.addons.esqpremium.model.LatestVideo;
import esq165.co.id.addons.esqpremium.utils.CursorToObjArrayList;
import esq165.co.id.base.addons.esqpremium.model.ESQInspirationModel;
import esq165.co.id.base.addons.esqpremium.model.ESQLatestTrainingModel;
import esq165.co.id.base.addons.esqpremium.model.ESQNotificationModel;
import esq165.co.id.base.addons.esqpremium.model.ESQPremiumModel;
import esq165.co.id.core.orm.ESQDataRow;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.support.addons.fragment.BaseFragment;
import esq165.co.id.core.support.addons.fragment.IESQSyncStatusObserverListener;
import esq165.co.id.core.support.drawer.ESQDrawerItem;
import esq165.co.id.core.support.list.ESQCursorListAdapter;
import esq165.co.id.core.utils.ESQControls;
import esq165.co.id.core.utils.FileUtils;
import esq165.co.id.widget.slider.SliderItem;
import esq165.co.id.widget.slider.SliderView;

import java.util.ArrayList;
import java.util.List;

public class ESQPremiumHome extends BaseFragment implements ESQCursorListAdapter.OnViewBindListener,
        LoaderManager.LoaderCallbacks<Cursor>, IESQSyncStatusObserverListener, SwipeRefreshLayout.OnRefreshListener,
        ESQHorizontalRVAdapter.ProgramListInterface, ESQVideoLatestAdapter.LatestVideoInterface {

  public static final String TAG = ESQPremiumHome.class.getSimpleName();
  /**
   * onCreateLoader, onLoadFinished and onStatusChange all use these four ids, so each must stay
   * unique.
   */
  private static final int INSPIRATION_LOADER = 0;
  private static final int PROGRAM_LOADER = 1;
  private static final int LATEST_VIDEO_LOADER = 2;
  private static final int NOTIFICATION_LOADER = 3;

  private ESQModel mInspirationModel;
  private ESQModel mLatestVideoModel;
  private ESQModel mNotificationModel;
  private View mView;
  /**
   * This flag is shared by the inspiration and program branches, so whichever of them first finds
   * an empty table requests the only sync.
   */
  private boolean mSyncRequested = false;
  ESQTrainingRVAdapter adapter;
  SliderView homeSliderView;
  HomeSliderItems homeSliderItems;
  private App app;
  /**
   * This is read from App at the start of every onLoadFinished, before any task starts. SliderTask
   * passes it to HomeSliderItems and checks it before auto-scrolling.
   */
  private int mProgressUser;
  private List<LatestVideo> videos = new ArrayList<>();
  private ESQVideoLatestAdapter latestVideoAdapter;
  private LinearLayout layoutNotification;
  /**
   * These hold the _id and paket_program_id of the notification row last shown.
   */
  private int mNotifId = 0;
  private int mNotifPackageId = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Each model's uri() backs one loader in onCreateLoader. The program loader uses db(), which
    // database() maps to ESQPremiumModel.
    mInspirationModel = new ESQModel(getContext(), null, user()).createInstance(ESQInspirationModel.class);
    mLatestVideoModel = new ESQModel(getContext(), null, user()).createInstance(ESQLatestTrainingModel.class);
    mNotificationModel = new ESQModel(getContext(), null, user()).createInstance(ESQNotificationModel.class);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setHasSyncStatusObserver(TAG, this, db());
    // app is assigned before the loaders start because onLoadFinished reads the progress value
    // from it.
    app = (App) getActivity().getApplicationContext();

    mView = view;
    // Enabling SwipeRefreshLayout
    setHasSwipeRefreshView(mView, R.id.swipe_container, this);

    // Initialize loader manager
    getLoaderManager().initLoader(INSPIRATION_LOADER, null, this);
    getLoaderManager().initLoader(PROGRAM_LOADER, null, this);
    getLoaderManager().initLoader(LATEST_VIDEO_LOADER, null, this);
    getLoaderManager().initLoader(NOTIFICATION_LOADER, null, this);

  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.esq_premium_home, container, false);

    layoutNotification = (LinearLayout) view.findViewById(R.id.layoutNotification);
    homeSliderView = (SliderView) view.findViewById(R.id.homeSliderView);
    homeSliderItems = new HomeSliderItems(getActivity());

    RecyclerView listView = (RecyclerView) view.findViewById(R.id.training_list);
    listView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
    // The list starts with no data, and ProgramTask fills it through setData. This fragment is
    // passed in to receive onProgramSelected.
    adapter = new ESQTrainingRVAdapter(getActivity(), null, this);
    listView.setAdapter(adapter);

    RecyclerView latestVideo = (RecyclerView) view.findViewById(R.id.latestVideo);
    latestVideo.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
    // latestVideoAdapter is filled by LatestVideoTask, and taps come back through
    // onLatestVideoSelected.
    latestVideoAdapter = new ESQVideoLatestAdapter(getActivity(), this);
    latestVideo.setAdapter(latestVideoAdapter);

    // Tapping the notice turns the drawer toggle off and opens ESQNewPackage with an empty bundle.
    layoutNotification.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Bundle bundle = new Bundle();
        
        parent().setDrawerToggle(false);
        ESQNewPackage fragment = new ESQNewPackage();
        startFragment(fragment, true, bundle);
      }
    });
    
    return view;
  }

  @Override
  public void onViewBind(View view, Cursor cursor, ESQDataRow row) {

  }

  @Override
  public List<ESQDrawerItem> drawerMenus(Context context) {
    return null;
  }

  @Override
  public Class<ESQPremiumModel> database() {
    return ESQPremiumModel.class;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    CursorLoader cursorLoader = null;
    switch (id) {
      case INSPIRATION_LOADER:
        if (mInspirationModel != null) {
          // Inspiration rows are sorted by _id ascending, programs by program._id ascending, and
          // latest videos by _write_date with the newest first.
          cursorLoader = new CursorLoader(getActivity(), mInspirationModel.uri(), null, null, null, "_id ASC");
        }
        break;

      case PROGRAM_LOADER:
        if (db().uri() != null) {
          cursorLoader = new CursorLoader(getActivity(), db().uri(), null, null, null, "program._id ASC");
        }
        break;
      case LATEST_VIDEO_LOADER:
        if (mLatestVideoModel != null) {
          cursorLoader = new CursorLoader(getActivity(), mLatestVideoModel.uri(), null, null, null, "_write_date DESC");
        }
        break;
      case NOTIFICATION_LOADER:
        if(mNotificationModel != null) {
          // Only rows with status 0 match, where kode_pesan equals the given constant and
          // _write_date is at least the value from FileUtils.getDateBefore(). The sort text ends
          // in LIMIT 1, asking for just the newest match.
          String sSelection = "_write_date >= ? AND status=0 AND kode_pesan=?";
          String[] sArgs = {String.valueOf(FileUtils.getDateBefore()), "REMINDER_PERPANJANG_PAKET"};
          cursorLoader = new CursorLoader(getActivity(), mNotificationModel.uri(), null, sSelection, sArgs, "_write_date DESC LIMIT 1");
        }
        break;
      default:
    }
    return cursorLoader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // Reading the progress on every load means the slider task started below uses the current
    // value.
    mProgressUser = app.getProgressUser(getActivity());
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        ESQControls.setGone(mView, R.id.loadingProgress);
        ESQControls.setVisible(mView, R.id.swipe_container);
        setHasSwipeRefreshView(mView, R.id.swipe_container, ESQPremiumHome.this);
      }
    }, 300);

    
    switch (loader.getId()) {
      case INSPIRATION_LOADER:
        // The inspiration branch checks its own table for emptiness, while the program branch
        // checks db().
        if (data.getCount() > 0) {
          new SliderTask().execute(queryAgain(loader));
        } else {
          if (mInspirationModel.isEmptyTable() && !mSyncRequested) {
            mSyncRequested = true;

            onRefresh();
          }
        }
        break;

      case PROGRAM_LOADER:
        if (data.getCount() > 0) {
          new ProgramTask().execute(queryAgain(loader));
        } else {
          if (db().isEmptyTable() && !mSyncRequested) {
            mSyncRequested = true;

            onRefresh();
          }
        }
        break;

      case LATEST_VIDEO_LOADER:
        // LatestVideoTask runs only when there are rows, which its do/while loop requires. An
        // empty result leaves the resume_training section's visibility as it was.
        if (data.getCount() > 0) {
          ESQControls.setVisible(mView, R.id.resume_training);
          videos.clear();
          new LatestVideoTask().execute(queryAgain(loader));
        }
        break;

      case NOTIFICATION_LOADER:
        // With a matching row, the slider is hidden and the notice is shown; otherwise the slider
        // comes back. Because SliderTask auto-scrolls only a visible slider, the slider stays
        // still when the notice has hidden it first.
        if (data.getCount() > 0 && data.moveToFirst()) {
          ESQControls.setGone(mView, R.id.homeSliderView);
          ESQControls.setVisible(mView, R.id.layoutNotification);

          String notifTextIsi = data.getString(data.getColumnIndex("isi"));
          mNotifId = data.getInt(data.getColumnIndex("_id"));
          mNotifPackageId = data.getInt(data.getColumnIndex("paket_program_id"));

          // The greeting is built from a fixed prefix and the current user's name, and the body
          // HTML goes through fromHtml.
          ESQControls.setText(mView, R.id.tvNotificationTitle, "Halo "+ user().getName() +",");
          ESQControls.setText(mView, R.id.tvNotification, fromHtml(notifTextIsi));
        } else {
          ESQControls.setVisible(mView, R.id.homeSliderView);
          ESQControls.setGone(mView, R.id.layoutNotification);
        }
        break;

      default:
    }
  }

  @SuppressWarnings("deprecation")
  private Spanned fromHtml(String source){
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
      return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
    }else{
      return Html.fromHtml(source);
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {

  }

  @Override
  public void onRefresh() {
    // Here the sync targets the premium model's authority, and the spinner keeps running until
    // onStatusChange reports the end.
    if (inNetwork()) {
      parent().sync().requestSync(ESQPremiumModel.AUTHORITY);

      setSwipeRefreshing(true);
    } else {
      hideRefreshingProgress();

      Toast.makeText(getActivity(), _s(R.string.toast_network_required), Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onStatusChange(boolean refreshing) {
    // When syncing stops, all four loaders restart and each branch of onLoadFinished runs again
    // with fresh rows.
    if (!refreshing) {
      getLoaderManager().restartLoader(INSPIRATION_LOADER, null, this);
      getLoaderManager().restartLoader(PROGRAM_LOADER, null, this);
      getLoaderManager().restartLoader(LATEST_VIDEO_LOADER, null, this);
      getLoaderManager().restartLoader(NOTIFICATION_LOADER, null, this);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    homeSliderView.stopAutoScroll();
  }

  @Override
  public void onProgramSelected(Uri uri) {
    ESQVideoTraining fragment = new ESQVideoTraining();

    Bundle bundle = new Bundle();
    bundle.putParcelable("uri", uri);

    parent().setDrawerToggle(false);
    startFragment(fragment, true, bundle);
  }

  @Override
  public void onLatestVideoSelected(Uri uri) {
    parent().setDrawerToggle(false);
    ESQVideoTraining fragment = new ESQVideoTraining();

    Bundle bundle = new Bundle();
    bundle.putParcelable("uri", uri);

    startFragment(fragment, true, bundle);
  }

  private class SliderTask extends AsyncTask<Cursor, Void, List<SliderItem>> {

    @Override
    protected List<SliderItem> doInBackground(Cursor... params) {
      Cursor data = params[0];
      // A new HomeSliderItems is built for each run and given mProgressUser as it stood when
      // onLoadFinished began. The cursor is closed once the items exist.
      HomeSliderItems sliderItems = new HomeSliderItems(getActivity());
      List<SliderItem> items = sliderItems.getItems(data, mProgressUser);
      data.close();
      return items;
    }

    @Override
    protected void onPostExecute(List<SliderItem> homeSliderItem) {
      super.onPostExecute(homeSliderItem);
      if (getActivity() == null) return;  // the screen was left meanwhile
      // A null or empty result keeps whatever items the slider already had.
      if (homeSliderItem != null && homeSliderItem.size() > 0) {
        homeSliderView.setItems(getActivity().getSupportFragmentManager(), homeSliderItem);
        // Auto-scroll starts only with two or more items, mProgressUser equal to 100 and the
        // slider visible. With one item, or with the notice shown, the slider stays still.
        if (homeSliderItem.size() > 1 && mProgressUser == 100 && homeSliderView.getVisibility() == View.VISIBLE) {
          homeSliderView.setScrollInterval(3000);
          homeSliderView.startAutoScroll(3000);
        }
      }
    }
  }

  private class LatestVideoTask extends AsyncTask<Cursor, Void, List<LatestVideo>> {

    @Override
    protected List<LatestVideo> doInBackground(Cursor... params) {
      List<LatestVideo> videos = new ArrayList<>();
      Cursor data = params[0];
      // moveToFirst is not checked before the first row is read. This works only because
      // onLoadFinished starts the task when the count is above zero.
      data.moveToFirst();
      do {
        int id = data.getInt(data.getColumnIndex("id"));
        int courseId = data.getInt(data.getColumnIndex("course_id"));
        int videoId = data.getInt(data.getColumnIndex("video_id"));
        String thumbnail = data.getString(data.getColumnIndex("thumbnail"));
        String description = data.getString(data.getColumnIndex("description"));
        String title = data.getString(data.getColumnIndex("title"));
        String courseName = data.getString(data.getColumnIndex("course_name"));

        // Each row becomes one LatestVideo, and the list keeps the loader's order, newest
        // _write_date first.
        LatestVideo video = new LatestVideo.Builder().id(id)
                .courseId(courseId)
                .videoId(videoId)
                .thumbnail(thumbnail)
                .description(description)
                .title(title)
                .courseName(courseName)
                .build();

        videos.add(video);
      } while (data.moveToNext());
      data.close();
      return videos;
    }

    @Override
    protected void onPostExecute(List<LatestVideo> latestVideos) {
      super.onPostExecute(latestVideos);
      // The adapter receives the complete list in one call.
      latestVideoAdapter.setData(latestVideos);
    }
  }

  private class ProgramTask extends AsyncTask<Cursor, Void, List<ESQCourseProgram>> {

    @Override
    protected List<ESQCourseProgram> doInBackground(Cursor... params) {
      Cursor data = params[0];
      // The program rows are converted by CursorToObjArrayList, and then this task closes the
      // cursor it was given.
      List<ESQCourseProgram> programs = CursorToObjArrayList.cursorToProgramArrayList(data);
      data.close();
      return programs;
    }

    @Override
    protected void onPostExecute(List<ESQCourseProgram> esqCoursePrograms) {
      super.onPostExecute(esqCoursePrograms);

      // setData replaces the training list with the converted programs in the loader's program._id
      // order.
      adapter.setData(esqCoursePrograms);
    }
  }
}
