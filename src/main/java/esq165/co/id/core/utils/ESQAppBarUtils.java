package esq165.co.id.core.utils;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import esq165.co.id.R;

/**
 * Sets a screen's app bar: the layout's toolbar (id toolbar) becomes the support action bar unless
 * the activity already has one, then the home button and the title are set.
 */
public class ESQAppBarUtils {

    public static void setAppBar(AppCompatActivity activity, boolean withHomeButton, String title) {
        if (activity.getSupportActionBar() == null) {
            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            if (toolbar != null) {
                activity.setSupportActionBar(toolbar);
            }
        }
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(withHomeButton);
            actionBar.setDisplayHomeAsUpEnabled(withHomeButton);
            actionBar.setTitle(title);
        }
    }
}
