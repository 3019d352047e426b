/*
 * Shows three fixed slides, each an image, a title and a description, in an IntroSliderView backed
 * by the activity's fragment manager. Next moves forward one slide with animation until there are
 * no more.
 */
package esq165.co.id.core.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import esq165.co.id.R;
import esq165.co.id.widget.intro.IntroSliderItem;
import esq165.co.id.widget.intro.IntroSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * The first-start slides that ESQLogin opens once. Skip, or Next on the last slide, finishes this
 * screen and so goes back to the login screen under it.
 */
public class AppIntro extends AppCompatActivity implements View.OnClickListener
{
    private IntroSliderView mSlider;
    /**
     * Kept so onClick can compare the next position with the slide count.
     */
    private List<IntroSliderItem> mItems;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_intro);

        mItems = new ArrayList<>();
        mItems.add(new IntroSliderItem(R.drawable.intro_slide_1, R.string.intro_title_1, R.string.intro_desc_1));
        mItems.add(new IntroSliderItem(R.drawable.intro_slide_2, R.string.intro_title_2, R.string.intro_desc_2));
        mItems.add(new IntroSliderItem(R.drawable.intro_slide_3, R.string.intro_title_3, R.string.intro_desc_3));

        mSlider = (IntroSliderView) findViewById(R.id.introSlider);
        // The slider is handed the fragment manager together with the list, so it can build and
        // keep its slide pages with it.
        mSlider.setItems(getSupportFragmentManager(), mItems);

        findViewById(R.id.btnIntroSkip).setOnClickListener(this);
        findViewById(R.id.btnIntroNext).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnIntroSkip:
                finish();
                break;

            case R.id.btnIntroNext:
                // From position 1, next is 2 and the slider advances. From position 2, the last of
                // three, next is 3, which is not below the size, so the screen finishes.
                int next = mSlider.getPosition() + 1;
                if (next < mItems.size())
                    mSlider.setCurrentItem(next, true);
                else
                    finish();
                break;
        }
    }
}
