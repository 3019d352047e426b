/*
 * Hosts a single ESQVideoPlayer fragment under a toolbar with an up arrow. It sets or clears the
 * window's fullscreen flag from the orientation, both at creation and on each configuration change
 * it receives. Up and the system back both go through onBackPressed. That method hands control to
 * a static listener when one is set, and otherwise falls back to the default back handling.
 */
package esq165.co.id.addons.esqpremium;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;

import esq165.co.id.R;

/**
 * Hosts the ESQVideoPlayer fragment for the video in the intent's data (the course-video uri with
 * the video id appended). Orientation changes are handled here, not by a restart: landscape is
 * fullscreen. Back is handed to the listener set through setOnActivityBackPressed.
 */
public class ESQVideoPlayerActivity extends AppCompatActivity {
    /**
     * Static, so it outlives any single activity instance and is shared by all of them. It stays
     * set until setOnActivityBackPressed is called again, and null restores the default back
     * handling.
     */
    private static OnActivityBackPressed sOnActivityBackPressed;

    public static void setOnActivityBackPressed(OnActivityBackPressed listener) {
        sOnActivityBackPressed = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.esq_video_player_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on a fresh start. After a recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second player in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.videoPlayerContainer, new ESQVideoPlayer())
                    .commit();
        }
        // Applies the orientation the activity opens in, since onConfigurationChanged reports only
        // later changes.
        setFullScreen(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setFullScreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as back, so it also reaches the listener.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (sOnActivityBackPressed != null) {
            sOnActivityBackPressed.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public interface OnActivityBackPressed {
        void onBackPressed();
    }
}
