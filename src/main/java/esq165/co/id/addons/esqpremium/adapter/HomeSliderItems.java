/*
 * Builds the home slider pages: an optional profile progress page followed by one inspiration page
 * per cursor row. getItems puts the progress page first when the user's progress is below 100, and
 * getCustomView chooses the layout for each item from its bio progress, so the page an item
 * becomes depends on that value and not on where the item came from. The progress page opens the
 * profile screen, and an inspiration page opens its detail screen by content URI when its id is
 * not zero.
 */
package esq165.co.id.addons.esqpremium.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.InputType;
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
import esq165.co.id.addons.esqpremium.ESQHomeSlideDetailActivity;
import esq165.co.id.base.addons.esqpremium.model.ESQInspirationModel;
import esq165.co.id.core.account.Profile;
import esq165.co.id.core.auth.ESQAccountManager;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.utils.ESQControls;
import esq165.co.id.core.utils.StringUtils;
import esq165.co.id.widget.slider.SliderItem;
import esq165.co.id.widget.slider.SliderPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeSliderItems implements SliderPagerAdapter.SliderBuilderListener {

    public HomeSliderItems(Context context) {
    }

    /**
     * progressUser is a percentage: at 60 with three cursor rows the list has four items with the
     * 60 percent page first, and at 100 or more only the rows are returned.
     */
    public List<SliderItem> getItems(Cursor cursor, int progressUser) {
        List<SliderItem> sliderItems = new ArrayList<>();
        int enabler = 0;
        // An incomplete profile gets a progress slide first
        if (progressUser < 100) {
            enabler ++;
            SliderItem sliderItemDefault = new SliderItem(progressUser, this);
            sliderItems.add(sliderItemDefault);
        }
        // Each row supplies the quote, content, thumbnail, id and _id columns; the cursor is left
        // after its last row and is not closed.
        if (cursor.getCount() > 0) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                enabler ++;
                SliderItem sliderItem = new SliderItem(cursor.getString(cursor.getColumnIndex("quote")),
                        cursor.getString(cursor.getColumnIndex("content")),
                        cursor.getString(cursor.getColumnIndex("thumbnail")),
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getInt(cursor.getColumnIndex("_id")),this);
                sliderItems.add(sliderItem);
            }
        }
        return sliderItems;
    }

    @Override
    public View getCustomView(final Context context, final SliderItem item, ViewGroup container) {
        View view;
        // Any item that reports progress below 100 gets the progress layout, so a cursor item
        // reaches the image layout only if its bio progress is 100 or more.
        if (item.getBioProgress() < 100) {
            view = LayoutInflater.from(context).inflate(R.layout.home_slider_default, container, false);

            ESQControls.setProgress(view, R.id.bioProgress, item.getBioProgress());

            // The name shown is the active user's at the time the page is drawn, with sentence
            // capitalisation.
            ESQControls.setText(view, R.id.tvUserName, StringUtils.sentenceCapitalizeString(ESQAccountManager.getActiveUser(context).getName()));
            ESQControls.setInputType(view, R.id.tvUserName, InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            // A progress of 60 is shown as 60%.
            ESQControls.setText(view, R.id.tvBioProgress, String.valueOf(item.getBioProgress()) + "%");

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, Profile.class);
                    context.startActivity(intent);
                }
            });
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.home_slider_first, container, false);

            SimpleDraweeView ivInspiration = (SimpleDraweeView) view.findViewById(R.id.ivInspiration);
            // Decoded at a fixed 500 by 250 pixels, with the old controller reused.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getImageUrl()))
                    .setResizeOptions(new ResizeOptions(500, 250))
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(ivInspiration.getController())
                    .setImageRequest(request)
                    .build();
            ivInspiration.setController(controller);

            final int id = item.getId();

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An id of 0 makes the page do nothing on tap; otherwise id 12 opens the
                    // detail activity with the inspiration model's base URI plus /12.
                    if (id != 0) {
                        ESQModel inspModel = new ESQModel(context,null,ESQAccountManager.getActiveUser(context)).createInstance(ESQInspirationModel.class);

                        Intent intent = new Intent(context, ESQHomeSlideDetailActivity.class);
                        intent.setData(ContentUris.withAppendedId(inspModel.uri(), id));
                        context.startActivity(intent);
                    }
                }
            });
        }
        return view;
    }
}
