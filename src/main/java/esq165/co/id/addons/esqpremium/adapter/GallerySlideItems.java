/*
 * Turns cursor rows into slider items and draws each one as a tappable promo image, forwarding
 * taps to a listener given at construction. getItems builds one item per row from the program_id,
 * content and thumbnail columns and registers this object as the view builder of each item, so the
 * slider later calls getCustomView to inflate that page.
 */
package esq165.co.id.addons.esqpremium.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import esq165.co.id.R;
import esq165.co.id.widget.slider.SliderItem;
import esq165.co.id.widget.slider.SliderPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GallerySlideItems implements SliderPagerAdapter.SliderBuilderListener {
    private GallerySliderInterface gallerySliderInterface;

    public GallerySlideItems(Context context, GallerySliderInterface gallerySliderInterface) {
        this.gallerySliderInterface = gallerySliderInterface;
    }

    public List<SliderItem> getItems(Cursor cursor) {
        List<SliderItem> sliderItems = new ArrayList<>();
        // An empty cursor gives an empty list. The loop starts at the first row whatever the
        // cursor's position, leaves the cursor after the last row and does not close it.
        if (cursor.getCount() > 0) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                SliderItem sliderItem = new SliderItem(cursor.getInt(cursor.getColumnIndex("program_id")),
                        cursor.getString(cursor.getColumnIndex("content")),
                        cursor.getString(cursor.getColumnIndex("thumbnail")),
                        this);
                sliderItems.add(sliderItem);
            }
        }
        return sliderItems;
    }

    @Override
    public View getCustomView(Context context, final SliderItem item, ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.promo_slide_item, container, false);

        SimpleDraweeView ivPromo = (SimpleDraweeView) view.findViewById(R.id.ivPromo);
        // Images are decoded at a fixed 500 by 250 pixels, whatever size the view has.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getImageUrl()))
                .setResizeOptions(new ResizeOptions(500, 250))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(ivPromo.getController())
                .setImageRequest(request)
                .build();
        ivPromo.setController(controller);

        // The item captured for this page is passed on, and the tap is ignored when no listener
        // was given.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gallerySliderInterface != null) {
                    gallerySliderInterface.onClickPromo(item);
                }
            }
        });
        return view;
    }

    public interface GallerySliderInterface {
        void onClickPromo(SliderItem item);
    }
}
