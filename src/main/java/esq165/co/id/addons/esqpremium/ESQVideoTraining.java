/*
 * Shows one training program: a header and its list of course videos, both loaded from content
 * providers, plus an intro video that a service downloads and that is played from a local file.
 * Two loaders feed the adapter. The header is built on the main thread, while the video rows are
 * converted in a background task, and a finished sync restarts both loaders. A broadcast receiver,
 * registered only between onResume and onPause, follows intro and course-video downloads. It
 * updates the progress views and records which resource is downloading, so that this resource
 * cannot be deleted. Playback goes through a local HTTP server that decrypts the file as the
 * VideoView reads it.
 */
package esq165.co.id.addons.esqpremium;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.FacebookSdk;

import esq165.co.id.App;
import esq165.co.id.R;
import esq165.co.id.addons.esqpremium.adapter.ESQVideoRecyclerAdapter;
import esq165.co.id.addons.esqpremium.dialog.ESQRemoveVideoDialog;
import esq165.co.id.addons.esqpremium.model.ESQTrainingHeader;
import esq165.co.id.addons.esqpremium.model.Video;
import esq165.co.id.addons.esqpremium.service.ESQIntroDownloaderService;
import esq165.co.id.addons.esqpremium.service.ESQVideoDownloaderService;
import esq165.co.id.addons.esqpremium.utils.CursorToObjArrayList;
import esq165.co.id.base.addons.esqpremium.model.ESQCourseModel;
import esq165.co.id.base.addons.esqpremium.model.ESQCourseVideo;
import esq165.co.id.base.addons.esqpremium.model.ESQDowloadModel;
import esq165.co.id.base.addons.esqpremium.model.ESQPlayedVideoModel;
import esq165.co.id.base.addons.esqpremium.model.ESQVideoResolutionModel;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.auth.ESQAccountManager;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.support.addons.fragment.BaseFragment;
import esq165.co.id.core.support.addons.fragment.IESQSyncStatusObserverListener;
import esq165.co.id.core.support.drawer.ESQDrawerItem;
import esq165.co.id.core.support.sync.SyncUtils;
import esq165.co.id.core.utils.ESQAppBarUtils;
import esq165.co.id.core.utils.ESQControls;
import esq165.co.id.core.utils.FileUtils;

import fr.maxcom.http.CipherFactory;
import fr.maxcom.http.LocalSingleHttpServer;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ESQVideoTraining extends BaseFragment implements MediaPlayer.OnCompletionListener,
        SwipeRefreshLayout.OnRefreshListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        IESQSyncStatusObserverListener,
        ESQVideoRecyclerAdapter.VideoRecyclerInterface,
        ESQRemoveVideoDialog.RemoveLocalVideoInterface {

    private static final String TAG = ESQVideoTraining.class.getSimpleName();
    /**
     * Sentinel for "no course video is downloading"; it matches the default that getIntExtra
     * returns when a broadcast has no resource_id.
     */
    private static final int NO_DOWNLOADED_VIDEO = -1;
    /**
     * Loader ids; onCreateLoader and onLoadFinished tell the header query from the video-list
     * query by these values.
     */
    private static final int LOADER_TRAINING = 0;
    private static final int LOADER_VIDEOS = 1;
    private Uri mUri;
    private ESQModel mVideoModel;
    /**
     * Program id parsed from the argument URI. It stays 0 when no URI is given, so intro
     * broadcasts, whose default program_id is -1, never match by accident.
     */
    private int mProgramId = 0;
    /**
     * Resource id of the course video whose download is in progress. onDeleteButtonClick compares
     * against it to refuse deleting a file that is still being written.
     */
    private int mCurrentDownloadId;
    private IntentFilter mIntentFilter;
    private ProgressBar downloadProgress;
    TextView tvDownloadProgress;
    ImageView btnPlayPause;
    private View mView;
    RecyclerView trainingList;
    private ESQVideoRecyclerAdapter adapter;
    private ESQModel mResolutionModel;
    /**
     * Pending delete target, kept between onDeleteButtonClick and the dialog's onSubmitOk
     * callback.
     */
    private String mDeleteFileName;
    private int mDeleteResourceId;
    private ESQRemoveVideoDialog mRemoveVideoDialog;

    /**
     * Handles broadcasts from both downloader services. An intro broadcast for this program drives
     * the progress views. Every other broadcast, including intro broadcasts for other programs, is
     * read as a course-video status.
     */
    private BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int program_id = intent.getIntExtra("program_id", -1);
            if (program_id == mProgramId) {
                // status codes sent by the intro downloader service
                int status = intent.getIntExtra("status", 0);

                switch (status) {
                    case ESQIntroDownloaderService.DOWNLOAD_FAILED_NOT_FOUND:
                        ESQControls.setGone(mView, R.id.tvDownloadProgress);
                        ESQControls.setInvisible(mView, R.id.downloadProgress);
                        break;
                    case ESQIntroDownloaderService.DOWNLOAD_START:
                        ESQControls.setVisible(mView, R.id.tvDownloadProgress);
                        break;
                    case ESQIntroDownloaderService.DOWNLOAD_PROGRESS:
                        int progress = intent.getIntExtra("progress", -1);
                        if (progress != -1) {
                            // Each view is changed only when it is not already in the wanted
                            // state, so repeated progress broadcasts do not keep resetting the
                            // layout. For example, progress 42 gives a determinate bar at 42 of
                            // 100 and the text "42%".
                            if (downloadProgress.getVisibility() == View.INVISIBLE)
                                ESQControls.setVisible(mView, R.id.downloadProgress);
                            if (btnPlayPause.getVisibility() == View.VISIBLE)
                                btnPlayPause.setVisibility(View.GONE);
                            if (tvDownloadProgress.getVisibility() == View.GONE)
                                ESQControls.setVisible(mView, R.id.tvDownloadProgress);
                            if (downloadProgress.isIndeterminate())
                                downloadProgress.setIndeterminate(false);
                            if (downloadProgress.getMax() != 100)
                                downloadProgress.setMax(100);
                            downloadProgress.setProgress(progress);
                            ESQControls.setText(mView, R.id.tvDownloadProgress, String.valueOf(progress) + "%");
                        }
                        break;
                    case ESQIntroDownloaderService.DOWNLOAD_SUCCESS:
                        ESQControls.setInvisible(mView, R.id.downloadProgress);
                        ESQControls.setGone(mView, R.id.tvDownloadProgress);
                        btnPlayPause.setVisibility(View.GONE);
                        // The service has written the file, so playback starts at once from the
                        // same files-dir path the play button uses.
                        playVideo(getActivity().getFilesDir().getAbsolutePath() + "/" + fileName);
                        break;
                    case ESQIntroDownloaderService.DOWNLOAD_FAILED:
                        ESQControls.setInvisible(mView, R.id.downloadProgress);
                        ESQControls.setGone(mView, R.id.tvDownloadProgress);
                        btnPlayPause.setVisibility(View.VISIBLE);
                        String error = intent.getStringExtra("error");
                        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            } else {
                // A START or PROGRESS status keeps the id, so the file is protected from deletion.
                // The end statuses and any unknown status clear it back to the sentinel. A
                // broadcast without resource_id also sets it to the sentinel.
                mCurrentDownloadId = intent.getIntExtra("resource_id", NO_DOWNLOADED_VIDEO);
                if (mCurrentDownloadId != NO_DOWNLOADED_VIDEO) {
                    int status = intent.getIntExtra("status", 0);
                    switch (status) {
                        case ESQVideoDownloaderService.DOWNLOAD_START:
                        case ESQVideoDownloaderService.DOWNLOAD_PROGRESS:
                            break;
                        case ESQVideoDownloaderService.DOWNLOAD_FAILED:
                        case ESQVideoDownloaderService.DOWNLOAD_SUCCESS:
                        case ESQVideoDownloaderService.DOWNLOAD_FAILED_NOT_FOUND:
                            mCurrentDownloadId = NO_DOWNLOADED_VIDEO;
                            break;
                        default:
                            mCurrentDownloadId = NO_DOWNLOADED_VIDEO;
                    }
                }
            }
        }

    };
    private VideoView video;
    LocalSingleHttpServer mServer;
    MediaController mediaController;
    private String fileName;
    String mPath;

    public ESQVideoTraining() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs a "uri" argument whose last path segment is the numeric program id; parseInt
        // throws if that segment is not a number.
        mUri = getArguments().getParcelable("uri");

        if (mUri != null) {
            mProgramId = Integer.parseInt(mUri.getLastPathSegment());
        }

        mResolutionModel = new ESQModel(getContext(), null, ESQAccountManager.getActiveUser(getContext()))
                .createInstance(ESQVideoResolutionModel.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;

        ESQAppBarUtils.setAppBar(parent(), true, getString(R.string.training));
        parent().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created before the loaders start, because onCreateLoader reads this model's URI for
        // LOADER_VIDEOS.
        mVideoModel = new ESQModel(getContext(), null, ESQAccountManager.getActiveUser(getContext())).createInstance(ESQCourseVideo.class);

        if (App.isUnderRecomendedFreeSpace()) {
            Toast.makeText(getActivity(), R.string.error_low_space_storage, Toast.LENGTH_LONG).show();
        }

        // Registers for sync status changes, which arrive in onStatusChange.
        setHasSyncStatusObserver(TAG, this, db());

        setHasSwipeRefreshView(mView, R.id.swipe_container, this);

        // The header and the video list load independently; onLoadFinished tells them apart by
        // loader id.
        getLoaderManager().initLoader(LOADER_TRAINING, null, this);

        // loading video
        getLoaderManager().initLoader(LOADER_VIDEOS, null, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.esq_video_training, container, false);

        mRemoveVideoDialog = new ESQRemoveVideoDialog();
        mRemoveVideoDialog.setRemoveLocalVideoInterface(ESQVideoTraining.this);
        mRemoveVideoDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        video = (VideoView) view.findViewById(R.id.vvIntro);
        downloadProgress = (ProgressBar) view.findViewById(R.id.downloadProgress);
        tvDownloadProgress = (TextView) view.findViewById(R.id.tvDownloadProgress);
        btnPlayPause = (ImageView) view.findViewById(R.id.btnPlayPause);

        // A queue row for this program means an intro download was started earlier. The row
        // survives view recreation, so the view shows an indeterminate bar instead of the play
        // button until broadcasts arrive.
        if (isDownloaderQueueExist(mProgramId)) {
            btnPlayPause.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.VISIBLE);
            tvDownloadProgress.setVisibility(View.VISIBLE);
            downloadProgress.setIndeterminate(true);
        }

        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while a download is queued or before the header loader has supplied
                // the intro path. Otherwise it downloads the intro if the local file is missing,
                // or plays it if it is present.
                if (!isDownloaderQueueExist(mProgramId) && mPath != null) {
                    if (! FileUtils.isFileExist(getActivity(), fileName)) {
                        onStartDownloadIntroCommand(mPath);
                    } else {
                        playVideo(getActivity().getFilesDir().getAbsolutePath() + "/" + fileName);
                    }
                    btnPlayPause.setVisibility(View.GONE);
                }
            }
        });
        mediaController = new MediaController(getActivity());

        // Both downloader services broadcast on these actions; the filter is registered in
        // onResume.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("esq165.co.id.addons.esqpremium.service.intro.ACTION_DOWNLOAD");
        mIntentFilter.addAction("esq165.co.id.addons.esqpremium.service.ACTION_DOWNLOAD");

        trainingList = (RecyclerView) view.findViewById(R.id.trainingList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL,
                false);
        trainingList.setLayoutManager(layoutManager);
        // Starts empty; the header and items are filled in by onLoadFinished and LoadVideoTask.
        adapter = new ESQVideoRecyclerAdapter(null, null, ESQVideoTraining.this);
        trainingList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Asks for fresh played-video and course data as soon as the fragment attaches, before any
        // loader runs.
        SyncUtils.get(context).requestSync(ESQPlayedVideoModel.AUTHORITY);
        SyncUtils.get(context).requestSync(ESQCourseModel.AUTHORITY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Playback has ended, so the local decrypting server is no longer needed. playVideo starts
        // a new one for a replay.
        mServer.stop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        if (id == LOADER_TRAINING) {
            // Both loaders key on the URI's last path segment. The header query appends it as a
            // row id, while the video query passes it as the course_id selection argument.
            int idCourse = Integer.parseInt(mUri.getLastPathSegment());
            Uri uriDetail = ContentUris.withAppendedId(db().uri(), idCourse);
            loader = new CursorLoader(getActivity(), uriDetail, null, null, null, null);
        } else {
            // Load videos
            String courseId = mUri.getLastPathSegment();
            loader = new CursorLoader(getActivity(), mVideoModel.uri(), null, "course_id =?", new String[] {courseId}, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loading spinner is swapped for the content after a 300 ms delay on each load finish,
        // whether the cursor is empty or not.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ESQControls.setGone(mView, R.id.loadingProgress);
                ESQControls.setVisible(mView, R.id.swipe_container);
                setHasSwipeRefreshView(mView, R.id.swipe_container, ESQVideoTraining.this);

            }
        }, 300);

        // An empty cursor leaves the header and list as they were.
        if (data.getCount() > 0) {
            switch (loader.getId()) {
                case LOADER_TRAINING:
                    data.moveToFirst();
                    ESQTrainingHeader header = new ESQTrainingHeader.Builder()
                            .title(data.getString(data.getColumnIndex("nama")))
                            .description(data.getString(data.getColumnIndex("info")))
                            .videoCount(0)
                            .isBolehAkses(data.getInt(data.getColumnIndex("is_boleh_akses")))
                            .build();
                    adapter.setHeader(header);

                    // The local file name is the current username, an underscore, then the last
                    // segment of the intro URL. For example, user "u" and a URL ending in
                    // intro.mp4 give u_intro.mp4.
                    mPath = data.getString(data.getColumnIndex("video_intro"));
                    if (mPath != null) {
                        Uri uri = Uri.parse(mPath);
                        fileName = ESQUser.current(getActivity()).getUsername() + "_" + uri.getLastPathSegment();
                    }
                    break;
                case LOADER_VIDEOS:
                    // Row conversion runs off the main thread; the refresh spinner is hidden when
                    // the task posts its result.
                    new LoadVideoTask().execute(data);
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh needs the network. The spinner stays on until the resulting sync reloads
        // the data and LoadVideoTask hides it.
        if (inNetwork()) {
            parent().sync().requestSync(ESQCourseModel.AUTHORITY);
            setSwipeRefreshing(true);
        } else {
            hideRefreshingProgress();
            Toast.makeText(getActivity(), getString(R.string.toast_network_required), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSubmitOk() {
        // Deletes the file stored by onDeleteButtonClick on a background thread.
        new DeleteVideoTask().execute(mDeleteFileName);
    }

    @Override
    public void onHolderButtonBuyClicked() {
        ESQNewPackage fragment = new ESQNewPackage();
        startFragment(fragment, true);

    }

    @Override
    public void onHolderItemSelected() {
        ESQNewPackage fragment = new ESQNewPackage();
        startFragment(fragment, true);
    }

    @Override
    public void onDeleteButtonClick(String fileName, int resourceId) {
        // Only a resource that is not downloading right now can be deleted; mDeleteFileName and
        // mDeleteResourceId hold the target until the dialog is confirmed.
        if (resourceId != mCurrentDownloadId) {
            mDeleteFileName = fileName;
            mDeleteResourceId = resourceId;
            mRemoveVideoDialog.show(getActivity().getSupportFragmentManager(), ESQRemoveVideoDialog.class.getSimpleName());
        } else {
            Toast.makeText(getContext(), R.string.alert_delete_file, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public List<ESQDrawerItem> drawerMenus(Context context) {
        return null;
    }

    @Override
    public Class<ESQCourseModel> database() {
        return ESQCourseModel.class;
    }

    @Override
    public void onStatusChange(boolean refreshing) {
        // Reloads only when a sync has finished, so both the header and the list show the synced
        // rows.
        if (! refreshing) {
            getLoaderManager().restartLoader(LOADER_TRAINING, null, this);
            getLoaderManager().restartLoader(LOADER_VIDEOS, null, this);
        }
    }

    /**
     * Serves the file through a LocalSingleHttpServer that decrypts it with MyCipherFactory as it
     * is read. The VideoView plays from the server's URL. If the server fails to start, the
     * IOException is printed and nothing plays.
     */
    public void playVideo(String path){
        try {
            if (mServer != null) mServer.stop();  // a replay gets a new server
            mServer = new LocalSingleHttpServer();
            mServer.setCipherFactory(new MyCipherFactory());
            mServer.start();
            String url = mServer.getURL(path);

            video.setVideoPath(url);
            mediaController.setAnchorView(video);
            video.setMediaController(mediaController);
            video.setOnCompletionListener(ESQVideoTraining.this);
            video.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the intro download service, shows an indeterminate bar until progress broadcasts
     * arrive, and records a queue row. Through isDownloaderQueueExist, that row blocks a second
     * start.
     */
    private void onStartDownloadIntroCommand(String path) {
        Intent intent = new Intent(getActivity(), ESQIntroDownloaderService.class);
        intent.putExtra("url", path);
        intent.putExtra("program_id", mProgramId);
        ESQControls.setVisible(mView, R.id.downloadProgress);
        downloadProgress.setIndeterminate(true);
        tvDownloadProgress.setVisibility(View.VISIBLE);
        getActivity().startService(intent);
        addDownloadQueue(mProgramId, ESQIntroDownloaderService.DOWNLOAD_START);
    }

    /**
     * Runs on the DeleteVideoTask background thread. It returns false when the file is absent or
     * the canonical path cannot be resolved.
     */
    private boolean deleteLocalVideo(final String fileName) {
        File file;
        boolean deleted = false;

        if (FileUtils.isFileExist(FacebookSdk.getApplicationContext(), fileName)) {
            file = FileUtils.getFileDownloadDestination(FacebookSdk.getApplicationContext(), fileName);

            try {
                deleted = file.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return deleted;
    }

    /**
     * Writes a queue row whose _id and id are both the program id, so isDownloaderQueueExist can
     * find it by appending that id to the URI.
     */
    private void addDownloadQueue(int id, int status) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("id", id);
        values.put("status", status);

        ESQModel queueModel = new ESQModel(getContext(), null, ESQAccountManager.getActiveUser(getContext())).createInstance(ESQDowloadModel.class);
        getContext().getContentResolver().insert(queueModel.uri(), values);
        Cursor queueCursor = getContext().getContentResolver().query(queueModel.uri(), null, null, null, null);
        if (queueCursor != null) queueCursor.close();
    }

    /**
     * True when the download-queue provider returns at least one row for this id. A null cursor
     * counts as no queue.
     */
    private boolean isDownloaderQueueExist(int id) {
        boolean downloaderQueueExists = false;

        ESQModel downloaderModel = new ESQModel(getContext(), null, ESQAccountManager.getActiveUser(getContext())).createInstance(ESQDowloadModel.class);
        Uri uri = ContentUris.withAppendedId(downloaderModel.uri(), id);
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                downloaderQueueExists = true;
            }
            cursor.close();
        }

        return downloaderQueueExists;
    }

    /**
     * Supplies the ciphers that the local HTTP server uses to decrypt the video file while
     * streaming it.
     */
    private class MyCipherFactory implements CipherFactory {

        @Override
        public Cipher getCipher() throws GeneralSecurityException {
            // The stream starts with a 16-byte IV of zeros, one AES block, handed to rebaseCipher.
            byte[] initialIV = new byte[16];
            return rebaseCipher(initialIV);
        }

        @NonNull
        @Override
        public Cipher rebaseCipher(@NonNull byte[] iv) throws GeneralSecurityException {
            // AES in CTR mode without padding keeps plaintext and ciphertext the same length, so
            // any byte range of the file can be decrypted with a matching IV. A missing "BC"
            // provider makes getInstance throw a GeneralSecurityException.
            Cipher c = Cipher.getInstance("AES/CTR/NoPadding", "BC");
            // Decrypt mode with a fixed 16-byte AES key and whatever IV the caller passes.
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("1234567890123456".getBytes(), "AES"),
                    new IvParameterSpec(iv));
            return c;
        }
    }

    private class LoadVideoTask extends AsyncTask<Cursor, Void, List<Video>> {

        /**
         * Set on the background thread when the loader has already closed the cursor, for example
         * because a sync restarted it; onPostExecute then shows an error toast.
         */
        private boolean isCursorClosedUnexpectedly = false;

        @Override
        protected List<Video> doInBackground(Cursor... cursors) {
            Cursor cursor = cursors[0];
            List<Video> items = null;

            if (cursor.isClosed()) {
                isCursorClosedUnexpectedly = true;
            } else {
                // When the cursor was closed, items stays null and is passed to the adapter as is.
                items = CursorToObjArrayList.cursorToVideoArrayList(cursor);
            }

            return items;
        }

        @Override
        protected void onPostExecute(List<Video> videos) {
            super.onPostExecute(videos);

            // The fragment may have left by now; a text toast has no view from Android 11 on.
            if (isCursorClosedUnexpectedly && getContext() != null) {
                Toast toast = Toast.makeText(getContext(), R.string.error_loading_data, Toast.LENGTH_LONG);
                LinearLayout layout = (LinearLayout) toast.getView();
                if (layout != null && layout.getChildCount() > 0) {
                    TextView textView = (TextView) layout.getChildAt(0);
                    textView.setGravity(Gravity.CENTER);
                }
                toast.show();
            }

            // Replaces the adapter's items with the converted list.
            adapter.setItems(videos);

            // get data done, hide pullToRefresh progress
            hideRefreshingProgress();
        }
    }

    private class DeleteVideoTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            String fileName = strings[0];
            return deleteLocalVideo(fileName);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            String selection = "_id = ?";
            String[] args = new String[] {String.valueOf(mDeleteResourceId)};
            // Removes the resolution row whose _id is the deleted resource id, then redraws the
            // list. mDeleteResourceId is read when the task finishes, not when it starts.
            getContext().getContentResolver().delete(mResolutionModel.uri(), selection, args);
            adapter.notifyDataSetChanged();
            Toast.makeText(getContext(), "File Deleted!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Broadcasts sent while paused were missed, so the tracked download is cleared rather than
        // left stale. A later START or PROGRESS broadcast sets it again.
        mCurrentDownloadId = NO_DOWNLOADED_VIDEO;
        // Must stay paired with the unregister in onPause; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getContext().registerReceiver(mStatusReceiver, mIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(mStatusReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a server left running when playback never reached onCompletion.
        if (mServer != null) mServer.stop();
    }
}
