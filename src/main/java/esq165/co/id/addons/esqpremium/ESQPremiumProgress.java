/*
 * Shows the user's training progress screen: a profile box with avatar, name and biodata
 * percentage, a list of the user's trainings, and an overall video completion percentage. A
 * CursorLoader over the training table feeds the list. Each finished load posts a short delay to
 * swap the loading spinner for the swipe container, and starts a background task that sums played
 * and total videos. An empty table triggers one sync, and when a sync stops refreshing the loader
 * restarts, so the list and totals redraw from the new rows. Tapping a row opens the course screen
 * for that training.
 */
package esq165.co.id.addons.esqpremium;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import esq165.co.id.App;
import esq165.co.id.R;
import esq165.co.id.addons.esqpremium.adapter.ESQProgressAdapter;
import esq165.co.id.base.addons.esqpremium.model.ESQCourseModel;
import esq165.co.id.base.addons.esqpremium.model.ESQMyTrainingModel;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.account.Profile;
import esq165.co.id.core.auth.ESQAccountManager;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.support.addons.fragment.BaseFragment;
import esq165.co.id.core.support.addons.fragment.IESQSyncStatusObserverListener;
import esq165.co.id.core.support.drawer.ESQDrawerItem;
import esq165.co.id.core.utils.ESQControls;

import java.util.List;

public class ESQPremiumProgress extends BaseFragment implements
    SwipeRefreshLayout.OnRefreshListener,
    LoaderManager.LoaderCallbacks<Cursor>,
    IESQSyncStatusObserverListener {

  private static final String TAG = ESQPremiumProgress.class.getSimpleName();

  private ESQProgressAdapter adapter;
  private SimpleDraweeView ivUser;
  /**
   * Set once the first automatic sync for an empty table has been requested, so later empty loads
   * in this fragment's life don't request another sync.
   */
  private Boolean mSyncRequested = false;
  /**
   * Root view kept from onViewCreated; setupProfileBox and the loader callbacks write into it, and
   * the profile box is skipped while it is null.
   */
  private View mView;

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Registers this fragment for sync status changes, which arrive in onStatusChange.
    setHasSyncStatusObserver(TAG, this, db());
    mView = view;
    setHasSwipeRefreshView(mView, R.id.swipe_container, this);
    // Loader id 0 is the same id that onStatusChange restarts after a sync.
    getLoaderManager().initLoader(0, null, this);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.esq_progress, container, false);

    ListView trainingList = (ListView) view.findViewById(R.id.trainingList);

    ivUser = (SimpleDraweeView) view.findViewById(R.id.ivUser);

    LinearLayout biodataPanel = (LinearLayout) view.findViewById(R.id.biodataPanel);
    biodataPanel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intentProfile = new Intent(getActivity(), Profile.class);
        startActivity(intentProfile);
      }
    });

    // Created with no cursor; rows appear once onLoadFinished swaps the loaded cursor in.
    adapter = new ESQProgressAdapter(getActivity(), null, 0);
    trainingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item at a position is the adapter's cursor moved to that row, so columns are read
        // directly from it.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        int programId = cursor.getInt(cursor.getColumnIndex("id"));
        String nama = cursor.getString(cursor.getColumnIndex("nama"));
        ESQModel model = new ESQModel(getContext(), null, ESQAccountManager.getActiveUser(getContext()));
        model = model.createInstance(ESQCourseModel.class);
        // Builds the course content URI by appending the row's id, so id 12 gives the course
        // model's URI ending in /12.
        Uri uri = ContentUris.withAppendedId(model.uri(), programId);

        parent().setDrawerToggle(false);
        ESQCourse fragment = new ESQCourse();
        Bundle bundle = new Bundle();
        bundle.putString("title", nama);
        bundle.putParcelable("uri", uri);
        startFragment(fragment, true, bundle);
      }
    });
    trainingList.setAdapter(adapter);

    return view;

  }

  /**
   * Fills the profile box from the current user; called from onStart, which runs after
   * onViewCreated has set mView.
   */
  private void setupProfileBox() {
    ESQUser user = ESQUser.current(getActivity());
    if (mView!=null) {
      getDefaultAvatar(user);
      // The remote avatar is loaded only when the stored value is neither empty nor the text
      // "null"; otherwise only the initials set by getDefaultAvatar show.
      if (!user.getAvatar().equals("") && !user.getAvatar().equals("null")) {
        ESQControls.setVisible(mView, R.id.ivUser);

        // Decodes the image at 100 by 100 pixels; passing the old controller lets Fresco reuse it
        // rather than build a new one.
        ImageRequest requestProfile = ImageRequestBuilder.newBuilderWithSource(Uri.parse(user.getAvatar()))
                .setResizeOptions( new ResizeOptions(100, 100))
                .build();
        DraweeController controllerProfile = Fresco.newDraweeControllerBuilder()
                .setOldController(ivUser.getController())
                .setImageRequest(requestProfile)
                .build();
        ivUser.setController(controllerProfile);
      }
      App app = (App) getActivity().getApplicationContext();
      int progressBio = app.getProgressUser(getActivity());
      ESQControls.setText(mView, R.id.tvName, user.getName());
      ESQControls.setProgress(mView, R.id.bioProgress, progressBio);
      ESQControls.setText(mView, R.id.tvBioProgress, progressBio+" %");
    }
  }

  /**
   * Writes the first one or two characters of the name as the avatar placeholder, so "Budi" gives
   * "B" and "u". An empty name would throw in substring, so the name must have at least one
   * character.
   */
  private void getDefaultAvatar(ESQUser user) {
    ESQControls.setText(mView, R.id.txtAvatarFirst, user.getName().substring(0, 1));
    if (user.getName().length() >= 2) {
      ESQControls.setText(mView, R.id.txtAvatarSecond, user.getName().substring(1, 2));
    }
  }

  @Override
  public List<ESQDrawerItem> drawerMenus(Context context) {
    return null;
  }

  @Override
  public Class<ESQMyTrainingModel> database() {
    return ESQMyTrainingModel.class;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Queries every row and column of the training table with no selection or sort order.
    return new CursorLoader(getActivity(), db().uri(), null, null, null, null);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // The spinner is hidden and the swipe container shown 300 ms later on the main thread's
    // handler, for every load whether or not it has rows.
    new Handler().postDelayed( new Runnable() {
      @Override
      public void run() {
        ESQControls.setGone(mView, R.id.loadingProgress);
        ESQControls.setVisible(mView, R.id.swipe_container);
        setHasSwipeRefreshView(mView, R.id.swipe_container, ESQPremiumProgress.this);
      }
    }, 300 );
    if (data.getCount()>0) {
      adapter.swapCursor(data);
      // The total walks a cursor of its own: the list binds its rows from the loader's cursor.
      new SetProgressTask().execute(queryAgain(loader));
    } else {
      adapter.swapCursor(data);  // the loader closes the cursor it replaces
      // A sync is requested only when the table itself is empty, not merely this result, and only
      // once per fragment instance.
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
  public void onStart() {
    super.onStart();
    setupProfileBox();
  }

  @Override
  public void onRefresh() {
    // Without network, the refresh indicator is stopped at once and a toast says a connection is
    // required.
    if (inNetwork()) {
      parent().sync().requestSync(ESQMyTrainingModel.AUTHORITY);
      setSwipeRefreshing(true);
    } else {
      hideRefreshingProgress();
      Toast.makeText(getActivity(), _s(R.string.toast_network_required), Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onStatusChange(boolean refreshing) {
    // Only the end of a sync reloads data; the start of one is ignored.
    if (!refreshing) {
      getLoaderManager().restartLoader(0, null, this);
    }
  }

  /**
   * Sums played and total videos over all training rows off the main thread and shows the result
   * as a percentage.
   */
  private class SetProgressTask extends AsyncTask<Cursor, Void, Integer> {

    @Override
    protected Integer doInBackground(Cursor... params) {
      int index;
      int videoProgress = 0;
      int totalVideo = 0;
      int progressVideo;

      Cursor cursor = params[0];
      // The do-while reads the first row unconditionally. The task is started only when the
      // loader's cursor has rows, and syncs only add or replace rows.
      cursor.moveToFirst();
      do {
        index = cursor.getColumnIndex("played_video");
        videoProgress += cursor.getInt(index);
        index = cursor.getColumnIndex("number_videos");
        totalVideo += cursor.getInt(index);
      } while (cursor.moveToNext());
      cursor.close();
      // Guards the division when no training counts any videos.
      if (totalVideo==0) {
        progressVideo = 0;
      } else {
        // Integer arithmetic truncates before the rounding: 3 played out of 8 gives 300 / 8 = 37.
        progressVideo = Math.round((videoProgress * 100 / totalVideo));
      }
      return progressVideo;
    }

    @Override
    protected void onPostExecute(Integer result) {
      super.onPostExecute(result);
      ESQControls.setText(mView, R.id.tvVideoProgress, result+"%");
      ESQControls.setProgress(mView, R.id.progressVideo, result);
    }
  }
}
