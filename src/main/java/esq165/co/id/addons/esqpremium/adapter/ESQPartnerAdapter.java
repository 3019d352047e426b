/*
 * Shows partners in a RecyclerView, each item a Fresco-loaded thumbnail and a title; tapping an
 * item opens the partner's URL with a view intent. The adapter keeps the context and the list;
 * setData swaps the list and redraws. Holders read the list only when tapped, through
 * getAdapterPosition, so a click always uses the data bound at that moment.
 */
package esq165.co.id.addons.esqpremium.adapter;

import android.content.Context;
import android.content.Intent;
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
import esq165.co.id.addons.esqpremium.model.Partner;

import java.util.List;

public class ESQPartnerAdapter extends RecyclerView.Adapter<ESQPartnerAdapter.RecyclerHolders> {
    public static final String TAG = ESQPartnerAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * May be null; getItemCount treats null as an empty list.
     */
    private List<Partner> mData;

    public ESQPartnerAdapter(Context mContext, List<Partner> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    /**
     * Keeps the given list reference as it is and rebinds every visible item through
     * notifyDataSetChanged; passing null empties the list.
     */
    public void setData(List<Partner> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public class RecyclerHolders extends RecyclerView.ViewHolder implements View.OnClickListener{
        final SimpleDraweeView ivPartner;
        final TextView tvParterTitle;

        public RecyclerHolders(View itemView) {
            super(itemView);
            // The holder is the listener for the whole item view, not just the image.
            itemView.setOnClickListener(this);

            ivPartner = (SimpleDraweeView) itemView.findViewById(R.id.ivPartner);
            tvParterTitle = (TextView) itemView.findViewById(R.id.tvParterTitle);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;  // tapped before the next layout
            // The partner is looked up at tap time from the current list; a partner with a null
            // URL makes the tap do nothing.
            String url = mData.get(position).getUrl();
            if(url != null){
                url = getValidUrl(url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                mContext.startActivity(intent);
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

    @Override
    public RecyclerHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.esq_gallery_item, parent, false);
        RecyclerHolders viewHolder = new RecyclerHolders(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerHolders holder, int position) {
        String thumbnail = mData.get(position).getThumbnail();
        // Fresco decodes the thumbnail down to about 150 by 100 pixels instead of its full size.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbnail))
                .setResizeOptions(new ResizeOptions(150, 100))
                .build();
        // Passing the old controller lets Fresco reuse it when this holder is rebound to another
        // partner.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(holder.ivPartner.getController())
                .setImageRequest(imageRequest)
                .build();

        holder.ivPartner.setController(controller);
        holder.tvParterTitle.setText(mData.get(position).getNama());
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}
