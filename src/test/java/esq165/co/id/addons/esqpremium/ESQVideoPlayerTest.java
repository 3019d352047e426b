/*
 * Drives ESQVideoPlayerActivity through choosing a resolution, downloading a video, playing it,
 * and marking it viewed. setUp registers the "BC" provider, starts and resets StubServer, logs in,
 * runs the course and progress syncs, and makes every media source play for one second. The test
 * runs each download service by hand through runDownload. It compares the stored file with the
 * server's bytes, then reads the file through the player's local server, both whole and from an
 * offset. Idling past the one-second length ends playback, and the viewed marks are then checked
 * in the local row and in StubServer's state.
 */
package esq165.co.id.addons.esqpremium;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import esq165.co.id.R;
import esq165.co.id.TestAccounts;
import esq165.co.id.addons.esqpremium.service.ESQCourseSyncService;
import esq165.co.id.addons.esqpremium.service.ESQProgressSyncService;
import esq165.co.id.addons.esqpremium.service.ESQVideoDownloaderService;
import esq165.co.id.base.addons.esqpremium.model.ESQCourseVideo;
import esq165.co.id.base.addons.esqpremium.model.ESQMyTrainingModel;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;
import stubs.server.StubServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.Security;
import java.time.Duration;
import java.util.Arrays;

import static esq165.co.id.TestAccounts.waitUntil;
import static esq165.co.id.addons.esqpremium.ESQVideoTrainingTest.read;
import static esq165.co.id.addons.esqpremium.ESQVideoTrainingTest.startedService;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Resolution choice, encrypted download, playback through the local server, viewed marks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)  // measures the dialogs' labels
public class ESQVideoPlayerTest {

    /**
     * The application context used for file paths and content resolver queries.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ESQUser user;
    /**
     * Content uri of the course video table; viewed() and the player's intent append a video id to
     * it.
     */
    private Uri videos;

    @Before
    public void setUp() {
        // Android has the "BC" provider the app's ciphers name; the JVM host gets it here
        if (Security.getProvider("BC") == null) Security.addProvider(new BouncyCastleProvider());
        StubServer.ensureStarted();
        StubServer.resetState();
        user = TestAccounts.logIn(context);
        // The course sync runs before the progress sync, so the video and program rows exist
        // before the viewed and played figures are read.
        TestAccounts.sync(user, ESQCourseSyncService.class);
        TestAccounts.sync(user, ESQProgressSyncService.class);
        // Resolves the table uri once, because each test appends different video ids to it.
        videos = new ESQModel(context, null, user).createInstance(ESQCourseVideo.class).uri();
        // the host's media player plays any source for one second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void downloadsEncryptedPlaysDecryptedAndMarksViewed() throws Exception {
        // setup() runs the full lifecycle, and the intent's data selects video row 111.
        ActivityController<ESQVideoPlayerActivity> screen = Robolectric.buildActivity(ESQVideoPlayerActivity.class,
                new Intent(context, ESQVideoPlayerActivity.class).setData(ContentUris.withAppendedId(videos, 111))).setup();
        ESQVideoPlayerActivity activity = screen.get();
        // Idling commits the resolution dialog, so it can be found by its "Download" tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment choice = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Download");
        assertButtonsWhole(choice, R.id.btnCancel, R.id.btnDownload);
        ((RadioGroup) choice.getView().findViewById(R.id.rgResolution)).check(2);  // 360p
        choice.getView().findViewById(R.id.btnDownload).performClick();
        // The started download service must carry resource id 1111.
        runDownload(1111);

        // The same file fetched straight from StubServer, to compare with what the app stored.
        byte[] original = read("https://api.learning-portal.example/files/video/1111_360.mp4");
        // Stored file name: the username, the resource id and the chosen resolution, for example
        // "<username>_1111_360".
        File file = new File(context.getFilesDir(), user.getUsername() + "_1111_360");
        byte[] stored = Files.readAllBytes(file.toPath());
        // Same length but different bytes: the stored copy is encrypted without changing its size.
        assertEquals(original.length, stored.length);
        assertFalse(Arrays.equals(original, stored));
        ESQVideoPlayer player = (ESQVideoPlayer) activity.getSupportFragmentManager().findFragmentById(R.id.videoPlayerContainer);
        // mServer is the player's local server. Its URL for the encrypted file must serve the
        // plain bytes.
        String url = player.mServer.getURL(file.getAbsolutePath());
        assertArrayEquals(original, read(url));
        // a media player reads on from where it seeks
        HttpURLConnection part = (HttpURLConnection) new URL(url).openConnection();
        // An open-ended range from byte 1000 must return 206 Partial Content with the rest of the
        // file. For a 5000-byte file, that is 4000 bytes.
        part.setRequestProperty("Range", "bytes=1000-");
        assertEquals(206, part.getResponseCode());
        try (InputStream in = part.getInputStream()) {
            assertArrayEquals(Arrays.copyOfRange(original, 1000, original.length), in.readAllBytes());
        }

        // Two seconds outlast the one-second media length, so the completion handling runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));  // played to the end
        // The local row of video 111 is marked viewed.
        assertEquals(1, viewed(111));
        // The server-side mark arrives asynchronously, so the test polls StubServer's state for
        // resource 1111.
        waitUntil(() -> viewedOnServer(1111));
        DialogFragment first = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Finished Dialog");
        assertNotNull(first);
        assertButtonsWhole(first, R.id.btnCancel, R.id.btnReplay, R.id.btnNextVideo);
        // Baseline played count of program 1, taken before the replay.
        int played = playedVideo(1);

        // replayed to the end, the video counts once in its program's progress (the host's resolver
        // does not pass the download's resolution row on to the player's loader: the user picks 360p)
        first.getView().findViewById(R.id.btnCancel).performClick();
        ((Spinner) activity.findViewById(R.id.spinResolution)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.findViewById(R.id.btnPlayPause).performClick();
        // A new Finished Dialog instance, not the first one, shows that the replay reached its
        // end.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("Finished Dialog") instanceof DialogFragment
                && activity.getSupportFragmentManager().findFragmentByTag("Finished Dialog") != first);
        // The replay must not raise the program's played count.
        assertEquals(played, playedVideo(1));
        DialogFragment finished = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Finished Dialog");

        // the next video downloads in the same resolution and is marked viewed in its own row
        finished.getView().findViewById(R.id.btnNextVideo).performClick();
        // Clicking next video must start a download for resource 1112, the following video.
        runDownload(1112);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, viewed(112));
        waitUntil(() -> viewedOnServer(1112));

        // leaving the screen while a video plays stops the local server that serves it
        activity.findViewById(R.id.btnPlayPause).performClick();
        // Builds the local URL of the second video's file, which sits in the same directory as the
        // first.
        URL serving = new URL(player.mServer.getURL(new File(file.getParent(), user.getUsername() + "_1112_360").getPath()));
        // Opening the stream once before closing proves the server is serving the file.
        serving.openStream().close();
        screen.pause().stop().destroy();
        try {
            // After destroy the same URL must fail to open; reaching the fail() call means it was
            // still served.
            serving.openStream().close();
            fail("still served after the screen closed");
        } catch (IOException expected) {
        }
    }

    /** However short the dialog's text, each of its buttons shows its label whole, on one line. */
    private static void assertButtonsWhole(DialogFragment dialog, int... buttons) {
        // button.getLayout() is only set once the button has been measured, which the NATIVE
        // graphics mode provides. The failure message includes the label that wrapped.
        for (int id : buttons) {
            Button button = dialog.getView().findViewById(id);
            assertEquals(button.getText() + " wraps", 1, button.getLayout().getLineCount());
        }
    }

    /**
     * Takes the next started service intent and checks its resource id (0 if the extra is
     * missing). It then runs the service's handleIntent synchronously on the test thread. The idle
     * afterwards delivers work the service posted to the main thread.
     */
    private void runDownload(int resourceId) {
        Intent download = startedService(ESQVideoDownloaderService.class);
        assertEquals(resourceId, download.getIntExtra("resource_id", 0));
        Robolectric.buildIntentService(ESQVideoDownloaderService.class, download).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The result of moveToFirst is not checked, so a missing row makes getInt throw.
     */
    private int viewed(int videoId) {
        try (Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(videos, videoId), null, null, null, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndex("is_viewed"));
        }
    }

    /**
     * Reads played_video from the user's program row with this id.
     */
    private int playedVideo(int programId) {
        Uri programs = new ESQModel(context, null, user).createInstance(ESQMyTrainingModel.class).uri();
        try (Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(programs, programId), null, null, null, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndex("played_video"));
        }
    }

    /**
     * Parses StubServer.state() as JSON and finds the user whose "hp" equals TestAccounts.HP. It
     * then matches the id against the text of that user's "viewed" array. The word boundaries keep
     * 1111 from matching inside 11112, but "[1111,1112]" matches 1112. The method returns false if
     * that user is absent, and malformed JSON becomes an AssertionError.
     */
    private boolean viewedOnServer(int resourceId) {
        try {
            JSONArray users = new JSONObject(StubServer.state()).getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.getJSONObject(i);
                if (TestAccounts.HP.equals(u.optString("hp"))) {
                    return u.getJSONArray("viewed").toString().matches(".*\\b" + resourceId + "\\b.*");
                }
            }
            return false;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
