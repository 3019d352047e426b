/*
 * Plays one training video from a course, keeping the video files on the device. The video is
 * downloaded once at the chosen resolution, stored encrypted, and decrypted on the fly through a
 * local HTTP server that feeds MediaPlayer. The fragment reads the video row named by the
 * activity's intent URI. It then either shows a download dialog, starts ESQVideoDownloaderService,
 * or plays the stored file. Download progress comes back two ways: a result receiver that updates
 * the system notification, and a broadcast that updates the on-screen progress bar. When playback
 * reaches its end, the video is marked viewed locally and on the server, program progress is
 * bumped, and the user is offered the next video in the course or a completion dialog.
 */
package esq165.co.id.addons.esqpremium;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;

import esq165.co.id.R;
import esq165.co.id.addons.esqpremium.adapter.ESQSpinnerAdapter;
import esq165.co.id.addons.esqpremium.dialog.ESQCompleteTrainingDialog;
import esq165.co.id.addons.esqpremium.dialog.ESQTrainingDialog;
import esq165.co.id.addons.esqpremium.dialog.ESQVideoFinishedDialog;
import esq165.co.id.addons.esqpremium.service.ESQVideoDownloaderService;
import esq165.co.id.base.addons.esqpremium.model.ESQCourseModel;
import esq165.co.id.base.addons.esqpremium.model.ESQCourseVideo;
import esq165.co.id.base.addons.esqpremium.model.ESQDowloadModel;
import esq165.co.id.base.addons.esqpremium.model.ESQLatestTrainingModel;
import esq165.co.id.base.addons.esqpremium.model.ESQMyTrainingModel;
import esq165.co.id.base.addons.esqpremium.model.ESQPlayedVideoModel;
import esq165.co.id.base.addons.esqpremium.model.ESQVideoResolutionModel;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.auth.ESQAccountManager;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.request.HttpsPostRequest;
import esq165.co.id.core.utils.ESQControls;
import esq165.co.id.core.utils.ESQResultReceiver;
import esq165.co.id.core.utils.FileUtils;
import esq165.co.id.core.utils.StringUtils;
import esq165.co.id.data.ESQConstants;

import fr.maxcom.http.CipherFactory;
import fr.maxcom.http.LocalSingleHttpServer;
import fr.maxcom.libmedia.Licensing;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves as its own click, surface, player, loader, spinner and dialog callback, so every one of
 * these paths reads and writes the same instance fields.
 */
public class ESQVideoPlayer extends Fragment implements View.OnClickListener, SurfaceHolder.Callback, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener,
        ESQTrainingDialog.DownloadListener, ESQVideoFinishedDialog.DialogPlayVideoFinishedListerner, ESQVideoPlayerActivity.OnActivityBackPressed {
    public static final String VIDEO_URI = "uri";
    public static final String TAG = ESQVideoPlayer.class.getSimpleName();
    /**
     * Button Play Video
     */
    private ImageButton btnPlayPause;
    private ImageButton btnFullScreen;
    private TextView tvPosition;
    SurfaceView videoSurface; // our surface
    FrameLayout videoSurfaceContainer;

    /**
     * Root view saved in onViewCreated; ESQControls helpers look controls up under it by id.
     */
    private View mView;
    private ProgressBar downloadProgress;
    private TextView tvProgress;

    MediaPlayer player;  // our video player
    DownloadResultReceiver resultReceiver;

    NotificationCompat.Builder notificationBuilder;

    /**
     * Identity and metadata of the video now loaded, filled from the intent row in onCreateView
     * and replaced in playNextVideo.
     */
    private int mCourseId=0;
    /**
     * Local file name built by getVideoFileName; it must be rebuilt whenever the resource id or
     * the resolution changes.
     */
    private String mFilename;
    private int mResourceId;
    private String mThumbnail;
    private String mTitle;
    private String mDescription;
    /**
     * Resolution as a bare number string such as "720", without the trailing "p" shown in the
     * spinner.
     */
    private String mResolution;
    /**
     * Row URI from the activity intent; its last path segment is parsed into mId.
     */
    private Uri mUri;
    private int mId;
    private LinearLayout descriptionBox;
    /**
     * Set once onPrepared has run, so isPaused can tell a paused video from one never started.
     */
    private boolean isPlayLeastOnce=false;
    private boolean isFullScreen=false;
    private Context mContext;
    /**
     * Set in onSaveInstanceState and cleared in onStart; dialogs are not shown while it is true,
     * because committing a fragment transaction after state is saved throws IllegalStateException.
     */
    private boolean isSaveInstanceStateDone=false;
    /**
     * Duration and last sampled position in milliseconds, compared in onCompletion to decide
     * whether the video really played to the end.
     */
    private long videoLength=0;
    private long videoLengthPlayed=0;
    /**
     * True when the screen was already rotated sideways when the view was created; onBackPressed
     * then finishes instead of returning to portrait.
     */
    private boolean isFullScreenStart=false;
    /**
     * 1 when the video is already recorded as viewed; it guards setVideoViewed and
     * addSyncPlayedVideoQueue against a second report.
     */
    private int mViewedVideo;
    private int mProgramId;
    ESQModel mResolutionModel;
    private IntentFilter mIntentFilter;
    Spinner mSpinner;
    NotificationManager notificationManager;
    private Uri mResolutionUri;
    private Uri mResolutionWithIdUri;
    private ESQModel mLatestVideoModel;
    ESQModel mMyTrainingModel;
    /**
     * Local HTTP server that decrypts the stored file for the player; it is replaced on each
     * playVideo call and stopped on completion and destroy.
     */
    LocalSingleHttpServer mServer;

    /**
     * Position ticker: while the player is playing it shows the current position and reposts
     * itself every 1000 ms. Once playback stops it removes itself, so onPrepared and resume must
     * post it again. The null check covers ticks that arrive after onDestroy has nulled the
     * player.
     */
    private Runnable mUpdateTime = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                if(player.isPlaying()) {
                    int currentDuration = player.getCurrentPosition();
                    updatePlayer(currentDuration);
                    tvPosition.postDelayed(this, 1000);
                } else {
                    tvPosition.removeCallbacks(this);
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Back in the started state, so dialogs may be shown again.
        isSaveInstanceStateDone=false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three models are built here because init and the queries in onCreateView already
        // need their URIs.
        mLatestVideoModel= new ESQModel(getContext(), null, ESQAccountManager.getActiveUser(getContext())).createInstance(ESQLatestTrainingModel.class);
        mResolutionModel= new ESQModel(getContext(), null, ESQAccountManager.getActiveUser(getContext())).createInstance(ESQVideoResolutionModel.class);
        mMyTrainingModel = new ESQModel(getContext(), null, ESQAccountManager.getActiveUser(getContext())).createInstance(ESQMyTrainingModel.class);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A rotation of 90 or 270 means the fragment starts sideways, so the full-screen layout is
        // applied at once. This relies on onCreateView having already bound the views through
        // init.
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        if (rotation==Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            handleFullScreenOrientation();
            isFullScreenStart=true;
        }
        mView = view;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.esq_video_player, container, false);

        // init must run first: it binds the views, reads mUri from the intent and seeds
        // mResolution from the spinner's default, all of which the query below uses.
        init(view);
        ESQTrainingDialog downloadDialog = new ESQTrainingDialog();
        downloadDialog.setDownloadListener(this);
        Cursor cursor = getActivity().getContentResolver().query(mUri, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            mResourceId= cursor.getInt(cursor.getColumnIndex("resource_id"));
            mCourseId=cursor.getInt(cursor.getColumnIndex("course_id"));
            mThumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
            mTitle = cursor.getString(cursor.getColumnIndex("nama"));
            mDescription = cursor.getString(cursor.getColumnIndex("info"));
            mViewedVideo = cursor.getInt(cursor.getColumnIndex("is_viewed"));
            mProgramId = cursor.getInt(cursor.getColumnIndex("program_id"));
            // The stored resolution for this resource, if a row exists, replaces the spinner
            // default, so mFilename points at the file actually downloaded.
            mResolutionWithIdUri = ContentUris.withAppendedId(mResolutionModel.uri(), mResourceId);
            Cursor resCursor = getActivity().getContentResolver().query(mResolutionWithIdUri, null, null, null, null);
            if (resCursor != null && resCursor.getCount() > 0) {
                resCursor.moveToFirst();
                mResolution = String.valueOf(resCursor.getInt(resCursor.getColumnIndex("resolution")));
            }
            if (resCursor!=null) {
                resCursor.close();
            }

            // Built only after mResolution is final, since the resolution is part of the name.
            mFilename = getVideoFileName();

            ESQControls.setText(view, R.id.tvTitle, mTitle);
            ESQControls.setText(view, R.id.tvDescription, fromHtml(mDescription));
            // Neither a stored file nor a queued download means the video was never fetched, so
            // the download dialog opens with the resource id. When both hold, a download is taken
            // to be in progress: an indeterminate bar is shown and play is disabled until the
            // status broadcast arrives. Any other mix leaves the screen as it is.
            if(FileUtils.isFileExist(getActivity(), mFilename) || isDownloaderQueueExist(mResourceId)) {
                if(FileUtils.isFileExist(getActivity(), mFilename) && isDownloaderQueueExist(mResourceId)) {
                    Log.d(TAG, "downloader queue is exist");
                    downloadProgress.setVisibility(View.VISIBLE);
                    tvProgress.setVisibility(View.VISIBLE);
                    downloadProgress.setProgress(100);
                    downloadProgress.setIndeterminate(true);
                    btnPlayPause.setEnabled(false);
                    btnPlayPause.setClickable(false);

                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("resource_id", mResourceId);
                downloadDialog.setArguments(bundle);
                downloadDialog.show(this.getActivity().getSupportFragmentManager(), "Download");

            }
        }
        if (cursor!=null) {
            cursor.close();
        }

        // Loader 0 watches the stored resolution row and pushes its value into the spinner through
        // onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
        return view;
    }


    private void init(View view) {
        // Licensing must be granted before LocalSingleHttpServer or the player are used.
        Licensing.allow(getActivity().getApplicationContext());
        mContext=getActivity();
        notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(FacebookSdk.getApplicationContext());
        mIntentFilter=new IntentFilter();
        // Action of the broadcasts mStatusReceiver listens for; the receiver is registered only
        // between onResume and onPause.
        mIntentFilter.addAction("esq165.co.id.addons.esqpremium.service.ACTION_DOWNLOAD");
        // Registers through a static setter, so the activity forwards back presses to the most
        // recently initialised fragment.
        ESQVideoPlayerActivity.setOnActivityBackPressed(this);
        mResolutionUri=mResolutionModel.uri();
        mSpinner = (Spinner) view.findViewById(R.id.spinResolution);
        ESQSpinnerAdapter adapter = new ESQSpinnerAdapter(getActivity(), ESQConstants.VIDEO_RESOLUTIONS );
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(this);
        // Seeds the resolution from the spinner's initial item, for example "480p" becomes "480".
        // onCreateView or onLoadFinished may then replace it with the stored value.
        mResolution= getSelectedValue(mSpinner.getSelectedItem().toString());
        videoSurface = (SurfaceView) view.findViewById(R.id.videoSurface);
        btnPlayPause = (ImageButton) view.findViewById(R.id.btnPlayPause);
        // The play button's tag holds the id of the icon it shows, and that tag serves as the play
        // state: play, pause or replay. It is set here, before any click can arrive, so
        // getPlayButtonStatus always unboxes a value.
        btnPlayPause.setTag(R.drawable.ic_play_arrow_white_32px);
        btnFullScreen = (ImageButton) view.findViewById(R.id.btnFullScreen);
        downloadProgress =(ProgressBar) view.findViewById(R.id.downloadProgress);
        tvProgress = (TextView) view.findViewById(R.id.tvProgress);
        videoSurfaceContainer = (FrameLayout) view.findViewById(R.id.videoSurfaceContainer);
        tvPosition = (TextView) view.findViewById(R.id.tvPosition);
        btnFullScreen.setOnClickListener(this);
        btnPlayPause.setOnClickListener(this);
        descriptionBox = (LinearLayout) view.findViewById(R.id.descriptionBox);
        // One MediaPlayer is reused for every video; it is reset before a new source is set and
        // released only in onDestroy.
        player = new MediaPlayer();
        mUri= getActivity().getIntent().getData();
        // Expects the intent URI to end in a numeric row id, for example .../video/15 gives 15;
        // parseInt throws on anything else.
        mId = Integer.parseInt(mUri.getLastPathSegment());
        resultReceiver = new DownloadResultReceiver(new Handler());
    }



    /**
     * Joins the current user's string form, the resource id and the resolution with underscores,
     * for example resource 42 at "720" gives "<user>_42_720". deletePrevResIfExist builds the same
     * pattern to find the file of an older resolution.
     */
    private String getVideoFileName() {
        return ESQUser.current(getActivity())+"_"+ mResourceId + "_" + mResolution;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so status broadcasts update the controls only while the fragment is
        // visible.
        getContext().registerReceiver(mStatusReceiver, mIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(mStatusReceiver);
    }

    /**
     * Strips the last "p" from a spinner label, so "720p" becomes "720". A null label passes
     * through as null; a label without "p" would make deleteCharAt throw.
     */
    private String getSelectedValue(String selectedValue) {
        if (selectedValue==null) { return null; }
        StringBuilder sb = new StringBuilder();
        sb.append(selectedValue);
        sb.deleteCharAt(sb.lastIndexOf("p"));
        return sb.toString();
    }

    @SuppressWarnings("deprecation")
    private Spanned fromHtml(String text) {
        // Android N added the flags overload; older releases only have the single-argument form.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(text);
    }

    /**
     * Serves the encrypted file at path through a fresh local server, which decrypts with
     * MyCipherFactory, and hands the server's URL to the player. setDataSource needs an idle
     * player, which is why the replay and next-video paths call reset first. Preparation is
     * asynchronous: playback begins in onPrepared. Errors are only printed, leaving the button in
     * whatever state the caller set.
     */
    public void playVideo(String path) {
        try {
            if (mServer != null) mServer.stop();  // a replay or the next video gets a new server
            mServer = new LocalSingleHttpServer();
            mServer.setCipherFactory(new MyCipherFactory());
            mServer.start();
            String url = mServer.getURL(path);
            player.setDataSource(this.getContext(), Uri.parse(url));
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnPreparedListener(this);
            final SurfaceHolder videoHolder =  videoSurface.getHolder();
            // Adds this fragment as surface callback on every call, so surfaceCreated and
            // surfaceDestroyed drive the player's surface.
            videoHolder.addCallback(this);
            player.setDisplay(videoHolder);
            player.prepareAsync();

        } catch (IllegalArgumentException | SecurityException| IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only requests an orientation; the layout work happens in onConfigurationChanged once the
     * rotation takes effect.
     */
    private void toggleFullScreen() {
        if (!isFullScreen) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
    }
    /**
     * Runs when the viewed report gets no response. It stores the resource id and the local row id
     * in the played-video table, unless the video is already marked viewed.
     */
    private void addSyncPlayedVideoQueue() {
        if (mViewedVideo!=1){
            ContentValues values=new ContentValues();
            values.put("id",mResourceId);
            values.put("_id",mId);
            ESQModel model= new ESQModel(getContext(), null, ESQAccountManager.getActiveUser(getContext())).createInstance(ESQPlayedVideoModel.class);
            getActivity().getContentResolver().insert(model.uri(),values);
        }

    }

    /**
     * Sets is_viewed to 1 on the video's row, matched by its id column.
     */
    private void updateViewedValue(){
        ContentValues values=new ContentValues();
        values.put("is_viewed",1);
        getActivity().getContentResolver().update(mUri,values,"id=?",new String[]{String.valueOf(mId)});
    }
    /**
     * Adds one to the played_video count of the program's training row, for example 3 becomes 4.
     * The value -1 stands for no row found, and then nothing is written.
     */
    private void updateProgressValue(){
        int currPlayedVideo=-1;
        Uri uriTraining= ContentUris.withAppendedId(mMyTrainingModel.uri(),mProgramId);
        Cursor trCursor=getActivity().getContentResolver().query(uriTraining,null, null, null, null);
        if (trCursor!=null && trCursor.getCount()>0){
            trCursor.moveToFirst();
            currPlayedVideo=trCursor.getInt(trCursor.getColumnIndex("played_video"));
        }
        if (trCursor!=null) trCursor.close();

        if (currPlayedVideo!=-1){
            currPlayedVideo++;
            ContentValues valuesProgress=new ContentValues();
            valuesProgress.put("played_video",currPlayedVideo);
            getActivity().getContentResolver().update(mMyTrainingModel.uri(),
                    valuesProgress, "id=?",
                    new String[]{String.valueOf(mProgramId)});
        }
    }

    /**
     * Records one completed viewing: the local flag, the program counter and a background POST to
     * the server. The guard keeps a video already marked viewed from being counted twice.
     */
    private void setVideoViewed() {
        if (mViewedVideo!=1){
            Log.d(TAG, "Set Video Viewed");
            updateViewedValue();
            updateProgressValue();
            Uri.Builder builder =new Uri.Builder();
            // Parameters are built with Uri.Builder only to get a URL-encoded form body from
            // getEncodedQuery.
            builder.appendQueryParameter("api_code","qxp");
            builder.appendQueryParameter("api_proses",String.valueOf(1));
            builder.appendQueryParameter("api_hp",ESQUser.current(mContext).getUsername());
            builder.appendQueryParameter("m_resource_id",String.valueOf(mResourceId));
            String params=builder.build().getEncodedQuery();
            new PostViewedVideo().execute(params);
        }

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts playback as soon as the source is ready, switches the button to pause and begins
        // the position ticker.
        mp.start();
        tvPosition.post(mUpdateTime);
        ESQControls.setImage(mView, R.id.btnPlayPause, R.drawable.ic_pause_white_32px);
        btnPlayPause.setTag(R.drawable.ic_pause_white_32px);
        String txtDuration = StringUtils.getTimeString(player.getDuration());
        // Duration is read after preparation, when the player can report it; onCompletion compares
        // it with the last sampled position.
        videoLength=player.getDuration();
        ESQControls.setText(mView, R.id.tvDuration, txtDuration);
        isPlayLeastOnce=true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Rebinds the player to a recreated surface, for example after the screen returns from the
        // background.
        player.setSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the surface pauses playback and shows the play icon, so a later click goes
        // through the paused branch and resumes.
        ESQControls.setImage(mView, R.id.btnPlayPause, R.drawable.ic_play_arrow_white_32px);
        btnPlayPause.setTag(R.drawable.ic_play_arrow_white_32px);
        player.pause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPlayPause:
                togglePlayPauseButton();
                break;
            case R.id.btnFullScreen:
                toggleFullScreen();
                break;
            default:
                break;
        }
    }


    private int getPlayButtonStatus(ImageButton imgButton) {
        return (int) imgButton.getTag();
    }

    /**
     * Chooses the action from the button state. The replay icon means the video ended: the player
     * resets and plays the stored file again, or downloads it if the file is gone. While playing,
     * a click pauses. While paused, a click resumes and restarts the ticker. Otherwise nothing has
     * been played yet: the file is downloaded if missing, or played. The spinner is disabled
     * whenever playback starts so the resolution cannot change under a running file.
     */
    private void togglePlayPauseButton() {
        if (getPlayButtonStatus(btnPlayPause)==R.drawable.ic_replay_white_32dp){
            player.reset();
            mSpinner.setEnabled(false);
            if ( FileUtils.isFileExist(getActivity(),mFilename)) {
                ESQControls.setImage(mView, R.id.btnPlayPause, R.drawable.ic_pause_white_32px);
                btnPlayPause.setTag(R.drawable.ic_pause_white_32px);
                playVideo(getActivity().getFilesDir().getAbsolutePath() + "/" + mFilename);
            } else {
                onStartDownloadCommand(mFilename, mResolution);
            }
        } else {
            if(player.isPlaying()) {
                ESQControls.setImage(mView, R.id.btnPlayPause, R.drawable.ic_play_arrow_white_32px);
                btnPlayPause.setTag(R.drawable.ic_play_arrow_white_32px);
                player.pause();

            } else {
                if (isPaused()) {
                    ESQControls.setImage(mView, R.id.btnPlayPause, R.drawable.ic_pause_white_32px);
                    btnPlayPause.setTag(R.drawable.ic_pause_white_32px);
                    player.start();
                    tvPosition.post(mUpdateTime);
                } else {
                    if ( !FileUtils.isFileExist(getActivity(),mFilename)) {
                        onStartDownloadCommand(mFilename, mResolution);
                    } else {
                        player.reset();
                        ESQControls.setImage(mView, R.id.btnPlayPause, R.drawable.ic_pause_white_32px);
                        btnPlayPause.setTag(R.drawable.ic_pause_white_32px);
                        mSpinner.setEnabled(false);
                        playVideo(getActivity().getFilesDir().getAbsolutePath() + "/" + mFilename);
                    }

                }
            }

        }

    }

    /**
     * True only after at least one successful prepare and while the player is not playing.
     */
    private boolean isPaused() {
        if (player.isPlaying() || !isPlayLeastOnce) {
            return false;
        }

        return true;
    }


    /**
     * Called from the ticker; the sampled position is also what onCompletion compares with the
     * duration.
     */
    private void updatePlayer(int currentDuration) {
        tvPosition.setText(StringUtils.milliSecondsToTimer(currentDuration));
        videoLengthPlayed=currentDuration;
    }

    /**
     * Maps a label such as "720p" to its spinner position in ESQConstants.VIDEO_RESOLUTIONS.
     */
    private int getSpinnerIndex(String value) {
        return ESQConstants.VIDEO_RESOLUTIONS.indexOf(value);
    }

    /**
     * Finds the video after the current one in the same course: the row with the smallest urut
     * greater than the current one. For example, with urut 3 now and rows 5 and 7 later, row 5 is
     * picked. If that row allows access, every field is rebound to it, the UI text is refreshed,
     * and the file is played or downloaded. Otherwise a toast asks the user to buy a package.
     */
    private void playNextVideo() {
        ESQModel model = new ESQModel(getContext(), null, ESQAccountManager.getActiveUser(getContext())).createInstance(ESQCourseVideo.class);
        Uri uri = ContentUris.withAppendedId(model.uri(), mId);
        Cursor cursor = getActivity().getContentResolver().query(uri, null,null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int urut =cursor.getInt(cursor.getColumnIndex("urut"));
            String sSelection = "urut >? AND course_id =?";
            String[] sArgs = new String[]{String.valueOf(urut), String.valueOf(mCourseId)};
            Cursor nextCursor=getActivity().getContentResolver().query(model.uri(),null,sSelection,sArgs,"urut ASC LIMIT 1");
            if (nextCursor!=null && nextCursor.getCount()>0){
                nextCursor.moveToFirst();
                int isBolehAkses =nextCursor.getInt(nextCursor.getColumnIndex("is_boleh_akses"));
                if (isBolehAkses>0) {
                    mId=nextCursor.getInt(nextCursor.getColumnIndex("id"));
                    mUri = ContentUris.withAppendedId(model.uri(), mId);
                    mResourceId= nextCursor.getInt(nextCursor.getColumnIndex("resource_id"));
                    mTitle = nextCursor.getString(nextCursor.getColumnIndex("nama"));
                    mViewedVideo= nextCursor.getInt(nextCursor.getColumnIndex("is_viewed"));

                    mProgramId = cursor.getInt(cursor.getColumnIndex("program_id"));
                    // The resolution must be read before getVideoFileName below, since the file
                    // name depends on it. The spinner is moved to match, and the selection
                    // callback it fires later derives the same value.
                    mResolutionWithIdUri = ContentUris.withAppendedId(mResolutionModel.uri(), mResourceId);
                    Cursor resolutionCursor=getActivity().getContentResolver().query(mResolutionWithIdUri,null, null, null, null);
                    if (resolutionCursor!=null && resolutionCursor.getCount()>0){
                        resolutionCursor.moveToFirst();
                        mResolution=String.valueOf(resolutionCursor.getInt(resolutionCursor.getColumnIndex("resolution")));
                        mSpinner.setSelection(getSpinnerIndex(mResolution+"p"));
                    }
                    if (resolutionCursor!=null) resolutionCursor.close();

                    mFilename=getVideoFileName();
                    mCourseId=nextCursor.getInt(nextCursor.getColumnIndex("course_id"));
                    mThumbnail = nextCursor.getString(nextCursor.getColumnIndex("thumbnail"));
                    mTitle = nextCursor.getString(nextCursor.getColumnIndex("nama"));
                    mDescription = nextCursor.getString(nextCursor.getColumnIndex("info"));

                    ESQControls.setText(mView, R.id.tvTitle, mTitle);

                    ESQControls.setText(mView, R.id.tvDescription, fromHtml(mDescription));

                    // Reset returns the player to idle so playVideo can set the new source.
                    player.reset();
                    mSpinner.setEnabled(false);
                    if ( FileUtils.isFileExist(getActivity(),mFilename)) {
                        ESQControls.setImage(mView,R.id.btnPlayPause,R.drawable.ic_pause_white_32px);
                        btnPlayPause.setTag(R.drawable.ic_pause_white_32px);
                        playVideo(getActivity().getFilesDir().getAbsolutePath() + "/" + mFilename);
                    } else {
                        onStartDownloadCommand(mFilename, mResolution);
                    }

                } else {
                    Toast.makeText(mContext,R.string.alert_buy_package,Toast.LENGTH_LONG).show();
                }
            }
            if (nextCursor!=null) nextCursor.close();
        }
        if (cursor!=null) cursor.close();
    }

    /**
     * Runs the same next-row query as playNextVideo but only checks whether a row exists. It also
     * returns true when the current row cannot be found.
     */
    private boolean isLastVideo() {
        ESQModel model = new ESQModel(getContext(), null, ESQAccountManager.getActiveUser(getContext())).createInstance(ESQCourseVideo.class);
        Uri uri = ContentUris.withAppendedId(model.uri(), mId);
        Cursor cursor = getActivity().getContentResolver().query(uri, null,null, null,null);
        boolean isLast=true;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int urut =cursor.getInt(cursor.getColumnIndex("urut"));
            String sSelection = "urut >? AND course_id =?";
            String[] sArgs = new String[]{String.valueOf(urut), String.valueOf(mCourseId)};
            Cursor nextCursor=getActivity().getContentResolver().query(model.uri(),null,sSelection,sArgs,"urut ASC LIMIT 1");
            if (nextCursor!=null && nextCursor.getCount()>0){
                isLast = false;
            }
            if (nextCursor!=null) nextCursor.close();
        }
        if (cursor!=null) cursor.close();

        return isLast;

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any selection, from the user or from setSelection, updates the resolution and the file
        // name used by the next play or download.
        mResolution= getSelectedValue((String) parent.getItemAtPosition(position));
        mFilename=getVideoFileName();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Starts a download for the current resource. It disables play, shows an indeterminate bar,
     * removes a file of another resolution, and reloads the stored resolution. It then starts the
     * downloader service with the result receiver and a notification, and records a queue row with
     * the start status. resolution must be a plain number such as "720", since it is parsed as the
     * size extra.
     */
    @Override
    public void onStartDownloadCommand(String destination, String resolution) {
        ESQControls.setEnableDisableButton(mView, R.id.btnPlayPause, false);
        ESQControls.setVisible(mView, R.id.downloadProgress);
        downloadProgress.setIndeterminate(true);
        ESQControls.setVisible(mView, R.id.tvProgress);
        // Must run before the new download, while mResolutionWithIdUri still reports the
        // resolution stored earlier.
        deletePrevResIfExist();
        getLoaderManager().restartLoader(0, null, this);
        Intent intent = new Intent(getActivity(), ESQVideoDownloaderService.class);
        intent.putExtra("receiver", resultReceiver);
        intent.putExtra("resource_id", mResourceId);
        intent.putExtra("size", Integer.parseInt(resolution));
        intent.putExtra("filename", destination);
        getActivity().startService(intent);
        sendNotificationProgress(mResourceId);

        addDownloadQueue(mResourceId, ESQVideoDownloaderService.DOWNLOAD_START); //Set Downloading status
    }


    /**
     * Reads the stored resolution for the resource and builds that file's name. If the name
     * differs from the current one and the file exists, that file is deleted. For example, with
     * 360 stored and 720 now chosen, "<user>_42_360" is deleted. Returns whether a file was
     * deleted.
     */
    private boolean deletePrevResIfExist() {
        boolean deleted = false;
        Cursor cursor = getActivity().getContentResolver().query(mResolutionWithIdUri, null,null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int prevResolution =cursor.getInt(cursor.getColumnIndex("resolution"));
            String prevFileName = ESQUser.current(getActivity())+"_"+ mResourceId + "_" + prevResolution;
            if ( !prevFileName.equals(mFilename) && FileUtils.isFileExist(getActivity(),prevFileName)) {
                File file = FileUtils.getFileDownloadDestination(getActivity(),prevFileName);
                try {
                    deleted= file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (cursor != null) cursor.close();

        return deleted;
    }

    private void updateResolutionData(int resolution) {
        ContentValues resolutionValues = new ContentValues();
        resolutionValues.put("_id", mResourceId);
        resolutionValues.put("id", mResourceId);
        resolutionValues.put("resolution", resolution);
        getActivity().getContentResolver().insert(mResolutionUri, resolutionValues);
    }

    /**
     * From the finished dialog; the button shows the replay icon at that point, so the toggle
     * takes the replay branch.
     */
    @Override
    public void onReplayCommand() {
        togglePlayPauseButton();
    }

    @Override
    public void onPlayNextVideoCommand() {
        playNextVideo();
    }

    @Override
    public void onBackPressed() {
        // Full screen entered with the button goes back to portrait first; a screen that started
        // sideways, or portrait, closes the activity.
        if (isFullScreen && !isFullScreenStart){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getActivity().finish();
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The server is stopped here; playVideo starts a new one for any replay.
        mServer.stop();
        if (getActivity()!=null){
            // The last position is sampled only once a second, so it can trail the true end by up
            // to a second. A gap under 2000 ms counts as a full viewing: with a 300000 ms video
            // last sampled at 298500 the gap is 1500 and the video is marked viewed. A gap of
            // 10000 is not counted.
            long playedTimeElapse = videoLength-videoLengthPlayed;
            final int PLAYER_COMPLETE_CORRECTION_TIME = 2000;
            if ( playedTimeElapse < PLAYER_COMPLETE_CORRECTION_TIME ) {
                Log.d(TAG, "Set Video Complete");
                setVideoViewed();

                ESQControls.setImage(mView, R.id.btnPlayPause, R.drawable.ic_replay_white_32dp);
                btnPlayPause.setTag(R.drawable.ic_replay_white_32dp);
                ESQControls.setEnableDisableButton(mView, R.id.btnPlayPause, true);
                mSpinner.setEnabled(true);
                // With more videos in the course, the latest-training entry is refreshed and the
                // next-video dialog is offered; after the last video the entry is removed and the
                // completion dialog is shown.
                if (!isLastVideo()) {
                    updateLatestTraining();
                    ESQVideoFinishedDialog finishedDialog = new ESQVideoFinishedDialog();
                    finishedDialog.setOnDialogFinishedListener(this);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", mTitle);
                    finishedDialog.setArguments(bundle);
                    if (!isSaveInstanceStateDone) {
                        finishedDialog.show(getActivity().getSupportFragmentManager(), "Finished Dialog");
                    }

                } else {
                    clearLatestTraining();
                    ESQCompleteTrainingDialog completeTrainingDialog = new ESQCompleteTrainingDialog();
                    if (!isSaveInstanceStateDone) {
                        completeTrainingDialog.show(getActivity().getSupportFragmentManager(), "Complete Dialog");
                    }
                }
            }
        }

    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning true reports the error as handled, so the player does not also call
        // onCompletion.
        return true;
    }

    /**
     * Applies the full-screen layout: it hides the description and toolbar, shows the exit icon
     * and sizes the video container to the whole screen minus the control bar. For example, 1080
     * pixels of height with a 150 pixel bar leaves 930.
     */
    private void handleFullScreenOrientation() {
        int controlHeightPx = getResources().getDimensionPixelSize(R.dimen.default_50dp);
        isFullScreen = true;
        descriptionBox.setVisibility(View.GONE);
        btnFullScreen.setImageResource(R.drawable.ic_fullscreen_exit_white_32dp);
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        // Get the dimensions of the device's screen
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoSurfaceContainer
                .getLayoutParams();
        params.width = width;
        params.height=height - controlHeightPx;
        params.setMargins(0, 0, 0, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // From here until the next onStart, onCompletion will not show dialogs.
        isSaveInstanceStateDone=true;
    }

    /**
     * Writes the course's latest-watched entry, keyed by course id, holding the current video id,
     * its title, thumbnail, description and the course name. The course name stays null when the
     * course cursor is null.
     */
    private void updateLatestTraining() {
        ESQModel model = new ESQModel(getContext(), null, ESQUser.current(getContext())).createInstance(ESQCourseModel.class);
        Uri courseUri = ContentUris.withAppendedId(model.uri(), mCourseId);
        Cursor courseCursor = getActivity().getContentResolver().query(courseUri, null, null, null, null);
        String courseName=null;
        if (courseCursor!=null){
            courseCursor.moveToFirst();
            courseName= courseCursor.getString(courseCursor.getColumnIndex("nama"));
            courseCursor.close();
        }

        ContentValues playedValues = new ContentValues();
        playedValues.put("course_id", mCourseId);
        playedValues.put("video_id", mId);
        playedValues.put("id", mCourseId);
        playedValues.put("_id", mCourseId);
        playedValues.put("_write_date",System.currentTimeMillis());
        playedValues.put("thumbnail",mThumbnail);
        playedValues.put("title",mTitle);
        playedValues.put("description",mDescription);
        playedValues.put("course_name",courseName);
        getActivity().getContentResolver().insert(mLatestVideoModel.uri(), playedValues);
        // Queries the table right after the insert and closes the cursor at once without reading
        // it.
        Cursor latestCursor = getActivity().getContentResolver().query(mLatestVideoModel.uri(), null, null, null, null);
        if (latestCursor != null) latestCursor.close();
    }

    /**
     * Deletes the course's latest-watched entry once its last video is finished.
     */
    private void clearLatestTraining(){
        ESQModel model = new ESQModel(getContext(), null, ESQUser.current(getContext())).createInstance(ESQLatestTrainingModel.class);
        Uri courseUri = ContentUris.withAppendedId(model.uri(), mCourseId);
        getActivity().getContentResolver().delete(courseUri,null,null);
    }

    @Override
    public void onDestroy() {
        // The ticker is removed before the player is released and nulled, so no pending tick
        // reaches a released player.
        tvPosition.removeCallbacks(mUpdateTime);
        super.onDestroy();
        Log.d(TAG, " On Destroy player");
        player.release();
        player = null;
        if (mServer != null) mServer.stop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Loads the stored resolution row; mResolutionWithIdUri is set only when the intent's
        // video row was found.
        return mResolutionWithIdUri!=null ? new CursorLoader(getActivity(), mResolutionWithIdUri, null, null, null, null) : null;

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor leaves the spinner as it is. Otherwise, for example, 720 selects "720p",
        // and the selection callback rebuilds mFilename.
        if (data.getCount() > 0) {
            data.moveToFirst();
            mResolution = String.valueOf(data.getInt(data.getColumnIndex("resolution")));
            mSpinner.setSelection(getSpinnerIndex(mResolution + "p"));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int controlHeightPx = getResources().getDimensionPixelSize(R.dimen.default_50dp);
        int playerHeightDp = getResources().getDimensionPixelSize(R.dimen.default_200dp);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isFullScreen = true;
            descriptionBox.setVisibility(View.GONE);
            btnFullScreen.setImageResource(R.drawable.ic_fullscreen_exit_white_32dp);
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            toolbar.setVisibility(View.GONE);
            // Get the dimensions of the device's screen
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoSurfaceContainer
                    .getLayoutParams();
            params.width = width;
            params.height=height - controlHeightPx;
            params.setMargins(0, 0, 0, 0);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isFullScreen = false;
            descriptionBox.setVisibility(View.VISIBLE);
            btnFullScreen.setImageResource(R.drawable.ic_fullscreen_white_32dp);
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            toolbar.setVisibility(View.VISIBLE);
            // Get the dimensions of the device's screen
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoSurfaceContainer
                    .getLayoutParams();
            params.width = width;
            params.height=playerHeightDp;
            params.setMargins(0, 0, 0, 0);
        }
    }

    /**
     * Posts an ongoing notification with a 0 of 100 progress bar, using the resource id as
     * notification id so DownloadResultReceiver can update or cancel the same one.
     */
    private void sendNotificationProgress(int notificationID){
        notificationBuilder.setOngoing(true)
                .setContentTitle("Premium Training")
                .setContentText(mTitle)
                .setSmallIcon(R.drawable.ic_file_download_white_18dp)
                .setProgress(100, 0, false);
        // Issue the notification
        Notification notification = notificationBuilder.build();
        notificationManager.notify(notificationID, notification);
    }

    /**
     * True when a download queue row exists for the resource id.
     */
    private boolean isDownloaderQueueExist(int id) {
        boolean isExist =false;
        ESQModel model= new ESQModel(getContext(), null, ESQAccountManager.getActiveUser(getContext())).createInstance(ESQDowloadModel.class);
        Uri downloadUri = ContentUris.withAppendedId(model.uri(), id);
        Cursor cursor = getActivity().getContentResolver().query(downloadUri, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            isExist = true;
        }
        if (cursor != null) cursor.close();
        return isExist;
    }

    /**
     * Inserts a queue row with the given status, keyed by the resource id in both id columns.
     */
    private void addDownloadQueue(int id, int status) {

        ContentValues downloadQueue = new ContentValues();
        downloadQueue.put("_id", id);
        downloadQueue.put("id", id);
        downloadQueue.put("status", status);
        ESQModel model= new ESQModel(getContext(), null, ESQAccountManager.getActiveUser(getContext())).createInstance(ESQDowloadModel.class);
        getContext().getContentResolver().insert(model.uri(), downloadQueue);
        Cursor queueCursor = getContext().getContentResolver().query(model.uri(), null, null, null, null);
        if (queueCursor != null) queueCursor.close();
    }

    /**
     * Receives results sent back by the downloader service. It mirrors them into the download
     * notification, which is keyed by mResourceId, and passes them on to ESQResultReceiver.
     */
    private class DownloadResultReceiver extends ESQResultReceiver {

        DownloadResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            switch (resultCode) {
                case ESQVideoDownloaderService.DOWNLOAD_FAILED:
                    notificationManager.cancel(mResourceId);
                    break;
                case ESQVideoDownloaderService.DOWNLOAD_PROGRESS:
                    int progress = resultData.getInt("progress");
                    // Progress is a percentage on a fixed maximum of 100.
                    notificationBuilder.setProgress(100, progress, false);
                    Notification notification = notificationBuilder.build();
                    notificationManager.notify(mResourceId, notification);
                    break;
                case ESQVideoDownloaderService.DOWNLOAD_SUCCESS:
                    notificationManager.cancel(mResourceId);
                    break;
                case ESQVideoDownloaderService.DOWNLOAD_FAILED_NOT_FOUND:
                    notificationManager.cancel(mResourceId);
                    break;
                default:
            }
            super.onReceiveResult(resultCode,resultData);
        }

    }


    /**
     * Updates the on-screen controls from download status broadcasts, ignoring those meant for
     * other resources. Success re-enables play and starts playback of the delivered file path.
     * Both failures show the error text and re-enable the spinner; the not-found case also marks
     * the video viewed.
     */
    private BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int resource_id = intent.getIntExtra("resource_id", 0);
            if (resource_id == mResourceId) {
                int status = intent.getIntExtra("status",0);
                switch (status) {
                    case ESQVideoDownloaderService.DOWNLOAD_PROGRESS: {
                        int percent = intent.getIntExtra("progress", -1);
                        // -1 means the broadcast carried no progress extra, and the bar stays
                        // indeterminate.
                        if (percent != -1) {
                            downloadProgress.setIndeterminate(false);
                            downloadProgress.setMax(100);
                            downloadProgress.setProgress(percent);
                            ESQControls.setText(mView, R.id.tvProgress, percent + "%");
                        }
                        break;
                    }
                    case ESQVideoDownloaderService.DOWNLOAD_FAILED: {
                        String error = intent.getStringExtra("error");
                        ESQControls.setEnableDisableButton(mView, R.id.btnPlayPause, true);
                        ESQControls.setGone(mView, R.id.downloadProgress);
                        ESQControls.setText(mView, R.id.tvProgress, error);
                        mSpinner.setEnabled(true);
                        break;
                    }
                    case ESQVideoDownloaderService.DOWNLOAD_SUCCESS: {
                        String filepath = intent.getStringExtra("filepath");
                        ESQControls.setEnableDisableButton(mView, R.id.btnPlayPause, true);
                        ESQControls.setGone(mView, R.id.downloadProgress);
                        ESQControls.setGone(mView, R.id.tvProgress);
                        mSpinner.setEnabled(false);
                        playVideo(filepath);
                        break;
                    }

                    case ESQVideoDownloaderService.DOWNLOAD_FAILED_NOT_FOUND: {
                        String error = intent.getStringExtra("error");
                        ESQControls.setEnableDisableButton(mView, R.id.btnPlayPause, true);
                        ESQControls.setGone(mView, R.id.downloadProgress);
                        ESQControls.setText(mView, R.id.tvProgress, error);
                        mSpinner.setEnabled(true);
                        setVideoViewed();
                        break;
                    }
                    default:
                }

            }

        }
    };




    /**
     * Decrypts the stored files for the local server with AES in CTR mode through the "BC"
     * provider. CTR needs no padding, and decryption can start at any block once the counter IV
     * for that block is given, which is what rebaseCipher takes.
     */
    private class MyCipherFactory implements CipherFactory {
        // the key the downloader services encrypt with (and ESQVideoTraining decrypts with)
        private static final String KEY = "1234567890123456";

        @Override
        public Cipher getCipher() throws GeneralSecurityException {
            // A new 16-byte array, the AES block size, used as the IV for decrypting from the
            // start of the file.
            byte[] initialIV = new byte[16]; // 0x0
            return rebaseCipher(initialIV);
        }

        @Override
        @NonNull
        public Cipher rebaseCipher(@NonNull byte[] iv) throws GeneralSecurityException {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding", "BC");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"), new IvParameterSpec(iv));
            return cipher;
        }
    }
    /**
     * Sends the viewed report off the main thread; a null response is treated as a failed post.
     */
    private class PostViewedVideo extends  AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            String params=strings[0];
            return HttpsPostRequest.getInstance().post("https://api.videotraining.example/resource/set_viewed_user",params );
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The pending row is written only while the fragment is still attached, since it needs
            // the activity's content resolver.
            if (result == null) {
                if (getActivity()!=null)
                    addSyncPlayedVideoQueue();
            }
            // Set whatever the outcome, so later completions of this video do not report it again.
            mViewedVideo = 1;
        }
    }
}
