/*
 * Shows the same partner items as the list-backed partner adapter, but reads them from a cursor
 * through CursorRecyclerViewAdapter, which calls onBindViewHolder with the cursor set to the row
 * being bound. Each bind reads the thumbnail, nama and url columns, loads the image through Fresco
 * and sets the title. It also fits a click listener on the image that opens the row's URL with a
 * view intent.
 */
package esq165.co.id.addons.esqpremium.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import esq165.co.id.R;
import esq165.co.id.core.support.list.CursorRecyclerViewAdapter;

public class ESQPartnerCursorAdapter extends CursorRecyclerViewAdapter<ESQPartnerCursorAdapter.ViewHolder> {

    /**
     * Kept for starting activities, since the static ViewHolder has no reference to the adapter.
     */
    private Context mContext;
    public ESQPartnerCursorAdapter(Context context, Cursor cursor){
        super(context,cursor);
        mContext = context;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, Cursor cursor) {
        String thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
        String nama = cursor.getString(cursor.getColumnIndex("nama"));
        // Final so the listener below can capture this row's URL; the cursor may have moved to
        // another row by the time of the tap.
        final String url = cursor.getString(cursor.getColumnIndex("url"));

        // Decodes the thumbnail down to about 150 by 100 pixels.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbnail))
                .setResizeOptions(new ResizeOptions(150, 100))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(viewHolder.ivPartner.getController())
                .setImageRequest(imageRequest)
                .build();

        viewHolder.ivPartner.setController(controller);
        viewHolder.tvParterTitle.setText(nama);

        // Only the image reacts to taps; each bind replaces the listener, so a reused holder opens
        // the URL of its newest row.
        viewHolder.ivPartner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows with a null url column give a tap that does nothing.
                if (url == null) {
                    return;
                }
                String validUrl = getValidUrl(url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(validUrl));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.esq_gallery_item, parent, false);
        // Return a new holder instance
        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView ivPartner;
        final TextView tvParterTitle;

        public ViewHolder(View view) {
            super(view);
            // itemView is the field set by super(view), so it is the same view that was passed in.
            ivPartner = (SimpleDraweeView) itemView.findViewById(R.id.ivPartner);
            tvParterTitle = (TextView) itemView.findViewById(R.id.tvParterTitle);
        }
    }

    private String getValidUrl(String url){
        String result = url;
        if(!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("wwww")){
            result = "http://"+url;
        }
        return result;
    }
}
