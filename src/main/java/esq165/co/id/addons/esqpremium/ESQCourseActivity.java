package esq165.co.id.addons.esqpremium;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import esq165.co.id.ESQActivity;

/**
 * A program's course list on its own screen (extra "title"; data: the course model's uri with
 * the program id appended). Its screens run as in the main screen, with the drawer kept closed
 * and the home button going back.
 */
public class ESQCourseActivity extends ESQActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerToggle(false);
    }

    @Override
    protected Fragment firstFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("title", getIntent().getStringExtra("title"));
        bundle.putParcelable("uri", getIntent().getData());
        ESQCourse fragment = new ESQCourse();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setDrawerToggle(boolean enabled) {
        super.setDrawerToggle(false);
    }
}
