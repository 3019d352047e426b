/*
 * Lists course progress rows from a cursor: a thumbnail, the course name, a played-of-total video
 * count and a progress bar. newView inflates the item and caches its views in a ViewHolder kept in
 * the view's tag, and bindView fills those views from the current row.
 */
package esq165.co.id.addons.esqpremium.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import esq165.co.id.R;

public class ESQProgressAdapter extends CursorAdapter {
    public ESQProgressAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.esq_progress_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Set as the tag in newView, so every view given to bindView carries one.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        String urlThumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
        // The decode size is taken from the image view's layout params, so the thumbnail is
        // resized to the size the item layout declares.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(urlThumbnail))
                .setResizeOptions(new ResizeOptions(
                        viewHolder.ivCourseProgram.getLayoutParams().width,
                        viewHolder.ivCourseProgram.getLayoutParams().height))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(viewHolder.ivCourseProgram.getController())
                .setImageRequest(imageRequest)
                .build();
        viewHolder.ivCourseProgram.setController(controller);
        String courseName = cursor.getString(cursor.getColumnIndex("nama"));
        viewHolder.tvProgramTitle.setText(courseName);

        // Number of videos watched, read from played_video; number_videos gives the total.
        int progressVideo = cursor.getInt(cursor.getColumnIndex("played_video"));
        int totalVideo = cursor.getInt(cursor.getColumnIndex("number_videos"));
        viewHolder.tvVideoProgress.setText(progressVideo + "/" + totalVideo);

        // Integer percentage: 3 played of 8 gives 300 / 8 = 37, and Math.round leaves 37
        // unchanged; a total of 0 yields 0 instead of dividing by zero.
        int progress = totalVideo > 0 ? Math.round(progressVideo * 100 / totalVideo) : 0;
        viewHolder.progressVideo.setProgress(progress);
    }

    public class ViewHolder {
        private final SimpleDraweeView ivCourseProgram;
        private final TextView tvProgramTitle;
        private final TextView tvVideoProgress;
        private final ProgressBar progressVideo;

        public ViewHolder(View view) {
            ivCourseProgram = (SimpleDraweeView) view.findViewById(R.id.ivCourseProgram);
            tvProgramTitle = (TextView) view.findViewById(R.id.tvProgramTitle);
            tvVideoProgress = (TextView) view.findViewById(R.id.tvVideoProgress);
            progressVideo = (ProgressBar) view.findViewById(R.id.progressVideo);
        }
    }
}
