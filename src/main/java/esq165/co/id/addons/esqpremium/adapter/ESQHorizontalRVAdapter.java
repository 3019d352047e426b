/*
 * Shows at most three courses in a horizontal RecyclerView and reports a tapped course as a
 * content URI. setData replaces the list and refreshes the view, and getItemCount caps the count
 * at MAX_DISPLAY_RECORD, so only the first three entries of a longer list are ever bound. Each
 * bound row shows the course title, info and a thumbnail resized to its image view's layout size.
 * Its click listener appends the course id to the URI of the course model that the constructor
 * creates for the active user, then passes the result to ProgramListInterface.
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
import esq165.co.id.addons.esqpremium.model.ESQCourse;
import esq165.co.id.base.addons.esqpremium.model.ESQCourseModel;
import esq165.co.id.core.auth.ESQAccountManager;
import esq165.co.id.core.orm.ESQModel;

import java.util.List;

public class ESQHorizontalRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = ESQHorizontalRVAdapter.class.getSimpleName();

    private List<ESQCourse> mCourses;
    private Context mContext;
    /**
     * Stays -1 until setRowIndex is called.
     */
    private int mRowIndex = -1;

    private ProgramListInterface mProgramListInterface;
    /**
     * Created once in the constructor; its uri() is the base that each course id is appended to on
     * click.
     */
    ESQModel mCourseModel;

    public final static int MAX_DISPLAY_RECORD = 3;
    public final static int EMPTY_RECORD = 0;

    /**
     * The course model is bound to the user that ESQAccountManager reports as active at
     * construction time.
     */
    public ESQHorizontalRVAdapter(Context context,ProgramListInterface programListInterface) {
        mContext = context;
        mCourseModel =new ESQModel(context, null, ESQAccountManager.getActiveUser(mContext)).createInstance(ESQCourseModel.class);
        this.mProgramListInterface = programListInterface;
    }

    /**
     * Only the reference is stored, so changes the caller later makes to the same list appear on
     * the next bind.
     */
    public void setData(List<ESQCourse> data) {
        mCourses = data;
        notifyDataSetChanged();
    }

    public void setRowIndex(int rowIndex) {
        mRowIndex = rowIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View rootView = LayoutInflater.from(context).inflate(R.layout.esq_course_item_horizontal, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(rootView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // getItemCount returns 0 while mCourses is null, so this guard only matters if a bind
        // happens anyway; in that case only the tag is set.
        if (mCourses != null) {
            final ESQCourse course = mCourses.get(position);

            itemViewHolder.tvTitle.setText(course.getTitle());
            itemViewHolder.tvInfo.setText(course.getInfo());

            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(course.getThumbnail()))
                    .setResizeOptions(new ResizeOptions(
                                    itemViewHolder.ivTrainingItem.getLayoutParams().width,
                                    itemViewHolder.ivTrainingItem.getLayoutParams().height)
                    ).build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(itemViewHolder.ivTrainingItem.getController())
                    .setImageRequest(imageRequest).build();

            itemViewHolder.ivTrainingItem.setController(controller);

            // The listener is set again on every bind, so a recycled holder reports the course now
            // at its position, which is captured through the final course.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ContentUris appends the id as a last path segment, so a course with id 7 is
                    // reported as the model URI followed by "/7".
                    Uri uri = ContentUris.withAppendedId(mCourseModel.uri(), course.getId());
                    if (mProgramListInterface != null) {
                        mProgramListInterface.onProgramSelected(uri);
                    }
                }
            });
        }

        // The adapter position is stored as the tag on the item view.
        itemViewHolder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // A null list gives EMPTY_RECORD, a list of 2 gives 2, and a list of 5 is cut to
        // MAX_DISPLAY_RECORD, which is 3.
        int count = EMPTY_RECORD;

        if (mCourses != null) {
            if (mCourses.size() <= MAX_DISPLAY_RECORD) {
                count = mCourses.size();
            } else if (mCourses.size() > MAX_DISPLAY_RECORD) {
                count = MAX_DISPLAY_RECORD;
            }
        }

        return count;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView ivTrainingItem;
        private TextView tvTitle;
        private TextView tvInfo;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            this.ivTrainingItem = (SimpleDraweeView) itemView.findViewById(R.id.ivTrainingItem);
            this.tvInfo = (TextView) itemView.findViewById(R.id.tvDescription);
        }
    }

    /**
     * The host implements this to receive the URI of a tapped course; a null listener makes taps
     * do nothing.
     */
    public interface ProgramListInterface {
        public void onProgramSelected(Uri uri);
    }
}
