/*
 * Builds ViewPager pages from cursor rows. getItem creates a PageFragment that stores only its row
 * position in its arguments. When the fragment builds its view, it gets this adapter from its
 * ViewPager container, moves the shared cursor to that row and reads the "thumbnail" column. It
 * then loads that URL into a SimpleDraweeView through Fresco at a 500x250 resize. A tap moves the
 * cursor back to the row and passes it to the adapter's SliderCursorListener. The container must
 * therefore be the ViewPager this adapter is set on.
 */
package esq165.co.id.widget.slider.cursorpager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import esq165.co.id.R;
import esq165.co.id.core.support.list.CursorFragmentPagerAdapter;
import esq165.co.id.widget.slider.listener.SliderCursorListener;

public class SliderCursorPagerAdapter extends CursorFragmentPagerAdapter {

    //=============================================================================================
    // Attributes
    //=============================================================================================
    /**
     * Key of Position in Fragment Arguments
     */
    public static final String KEY_POSITION = "key_pos";

    /**
     * Context What App Feature Calling the Adapter
     */
    Context mContext = null;

    /**
     * Cursor Used to fill the View
     */
    Cursor mCursor;

    /**
     * Parent Listener
     */
    private SliderCursorListener mListener;

    /**
     * Listener Custom View Builder
     */
    private static SliderBuilderListener builderListener;


    //=============================================================================================
    // Constructor
    //=============================================================================================

    /**
     * To Build Adapter of Slider Pages
     *
     * @param context
     * @param fm
     * @param cursor
     * @param listener
     */
    public SliderCursorPagerAdapter(Context context, FragmentManager fm, Cursor cursor,
                                    SliderCursorListener listener) {

        super(context, fm, cursor);
        mContext = context;
        // The cursor is also kept here so page fragments can read rows from it through the
        // adapter, as mCursor is package-visible.
        mCursor = cursor;
        mListener = listener;
    }

    @Override
    public Fragment getItem(Context context, Cursor cursor, int position) {
        // The fragment holds only its position, not row data. Arguments survive fragment
        // recreation, so a restored page can still find its row in the cursor.
        PageFragment frag = new PageFragment();
        Bundle bundle = new Bundle();

        bundle.putInt(KEY_POSITION, position);

        frag.setArguments(bundle);

        return frag;
    }

    /**
     * Callback type for building a custom page view from a cursor, container and listener.
     */
    public interface SliderBuilderListener {
        View getCustomView(Context context, Cursor cursor, ViewGroup container, SliderCursorListener listener);
    }

    /**
     * Fragment for a Single Slide Page
     */
    public static class PageFragment extends Fragment {

        //=========================================================================================
        // Attributes
        //=========================================================================================
        /**
         * Tag
         */
        private static final String TAG = PageFragment.class.getSimpleName();


        //=========================================================================================
        // Initialization
        //=========================================================================================
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            // container is taken to be non-null, and to be the ViewPager this adapter is set on.
            View root = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.promo_slide_item, container, false);

            // The pages of one slider share its adapter's cursor, so it is moved to this page's
            // row before each read.
            final SliderCursorPagerAdapter adapter = (SliderCursorPagerAdapter) ((ViewPager) container).getAdapter();
            final Cursor cursor = adapter.mCursor;
            // If the stored position is outside the cursor, moveToPosition returns false and the
            // getString below throws.
            cursor.moveToPosition(getPosition());

            // getColumnIndex returns -1 when the cursor has no "thumbnail" column, and getString
            // then fails.
            String url = cursor.getString(cursor.getColumnIndex("thumbnail"));

            SimpleDraweeView ivPromo = (SimpleDraweeView) root.findViewById(R.id.ivPromo);

            // ResizeOptions asks Fresco to decode the image down to about 500x250, so the
            // full-size bitmap is not held in memory.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(
                    Uri.parse(url)).setResizeOptions(new ResizeOptions(500, 250)).build();
            // Passing the view's current controller lets Fresco reuse it when the page view is
            // rebuilt.
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setOldController(ivPromo.getController());
            DraweeController controller = controllerBuilder.setImageRequest(request).build();

            ivPromo.setController(controller);

            ivPromo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps are ignored and the cursor is left where it is.
                    if (adapter.mListener != null) {
                        // The shared cursor may have been moved by other pages
                        cursor.moveToPosition(getPosition());
                        adapter.mListener.onClickPromo(cursor);
                    }
                }
            });

            return root;
        }

        /**
         * Empty override; all view setup happens in onCreateView.
         */
        @Override
        public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        }

        //=========================================================================================
        // Custom Methods
        //=========================================================================================
        private int getPosition() {
            // Relies on getItem having set the arguments. The key defaults to 0 if it is missing.
            return getArguments().getInt(KEY_POSITION);
        }
    }
}
