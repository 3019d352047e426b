/*
 * Shows a list of latest videos as cards with a thumbnail, course name, video title and
 * description, and reports a tap as a content URI for the video's course. The caller passes a
 * listener at construction and later pushes the list with setData; until then the adapter reports
 * zero rows. Each tap builds the URI from the course model created in the constructor plus the
 * video's course id, so the listener gets a course address rather than a video one.
 */
package esq165.co.id.addons.esqpremium.adapter;

import android.content.ContentUris;
import android.content.Context;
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
import esq165.co.id.addons.esqpremium.model.LatestVideo;
import esq165.co.id.base.addons.esqpremium.model.ESQCourseModel;
import esq165.co.id.core.auth.ESQAccountManager;
import esq165.co.id.core.orm.ESQModel;

import java.util.List;

public class ESQVideoLatestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the list passed to setData and is null until then, which getItemCount treats as an
     * empty list.
     */
    private List<LatestVideo> mData;
    private LatestVideoInterface mLatestVideoInterface;
    ESQModel mCourseModel;

    public ESQVideoLatestAdapter(Context context, LatestVideoInterface latestVideoInterface) {
        // The course model is bound to whichever user is active at construction and is used only
        // for the base URI on taps.
        mCourseModel = new ESQModel(context, null, ESQAccountManager.getActiveUser(context)).createInstance(ESQCourseModel.class);
        this.mLatestVideoInterface = latestVideoInterface;
    }

    /**
     * Replaces the whole list and redraws every row with no diffing; passing null empties the
     * list.
     */
    public void setData(List<LatestVideo> data){
        this.mData = data;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.esq_latest_video_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        final LatestVideo video = this.mData.get(position);
        // The thumbnail is decoded at the width and height in the image view's layout params, and
        // the old controller is handed over so a recycled row reuses its drawee state.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(video.getThumbnail()))
                .setResizeOptions(new ResizeOptions(itemViewHolder.ivVideo.getLayoutParams().width, itemViewHolder.ivVideo.getLayoutParams().height))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(itemViewHolder.ivVideo.getController())
                .setImageRequest(request)
                .build();
        itemViewHolder.ivVideo.setController(controller);
        itemViewHolder.tvCourseTitle.setText(this.mData.get(position).getCourseName());
        itemViewHolder.tvVideoName.setText(this.mData.get(position).getTitle());
        itemViewHolder.tvVideoDescription.setText(video.getDescription());
        // A new listener is set on every bind, so a recycled row always reports the video it
        // currently shows.
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mLatestVideoInterface != null){
                    // For a course id of 7 the listener gets the course model's base URI with /7
                    // appended.
                    mLatestVideoInterface.onLatestVideoSelected(ContentUris.withAppendedId(mCourseModel.uri(), video.getCourseId()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder
    {
        private SimpleDraweeView ivVideo;
        private TextView tvVideoDescription;
        private TextView tvVideoName;
        private TextView tvCourseTitle;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ivVideo = (SimpleDraweeView) itemView.findViewById(R.id.ivVideo);
            tvVideoDescription = (TextView) itemView.findViewById(R.id.tvVideoDescription);
            tvVideoName = (TextView) itemView.findViewById(R.id.tvVideoName);
            tvCourseTitle = (TextView) itemView.findViewById(R.id.tvCourseTitle);
        }
    }

    public interface LatestVideoInterface{
        void onLatestVideoSelected(Uri uri);
    }
}
