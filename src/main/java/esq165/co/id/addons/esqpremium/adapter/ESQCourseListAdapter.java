/*
 * Binds each course row from a cursor into a list item showing its thumbnail, its nama and info
 * columns, and how many of its videos have been viewed. newView inflates the item layout and
 * stores a ViewHolder in the view's tag, and bindView reads it back instead of looking the child
 * views up again. For each bound row, bindView builds a model through db(), which takes its class
 * from database() and its user from user(), then queries that model's URI for rows whose course_id
 * equals the row's id and counts the rows whose is_viewed is 1. The Context passed to the
 * constructor is kept so that db() and user() can reach it.
 */
package esq165.co.id.addons.esqpremium.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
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
import esq165.co.id.base.addons.esqpremium.model.ESQCourseVideo;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;

public class ESQCourseListAdapter extends CursorAdapter {
    private final String TAG = ESQCourseListAdapter.class.getSimpleName();

    /**
     * Kept for db() and user(); when it is null, user() returns null and the model is created
     * without a user.
     */
    private Context mContext;

    public ESQCourseListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.mContext = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.esq_course_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(rootView);
        // bindView casts getTag() back to ViewHolder, so every view it receives must have been
        // made by newView.
        rootView.setTag(viewHolder);

        return rootView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // The thumbnail is decoded at the image view's layout-param size, so the bitmap matches
        // the slot it is drawn in.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(cursor.getString(cursor.getColumnIndex("thumbnail"))))
                .setResizeOptions(new ResizeOptions(
                                viewHolder.ivCourseProgram.getLayoutParams().width,
                                viewHolder.ivCourseProgram.getLayoutParams().height)
                ).build();

        // Passing the current controller lets Fresco reuse it when a recycled row gets a new
        // image.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(viewHolder.ivCourseProgram.getController())
                .setImageRequest(imageRequest).build();

        viewHolder.ivCourseProgram.setController(controller);
        viewHolder.tvCourseTitle.setText(cursor.getString(cursor.getColumnIndex("nama")));
        viewHolder.tvCourseDesc.setText(cursor.getString(cursor.getColumnIndex("info")));


        // The course id becomes the only selection argument, so the query returns just this
        // course's video rows.
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        Uri videoUri = db().uri();
        Cursor videos = context.getContentResolver().query(videoUri,
                                                           null,
                                                           "course_id =?",
                                                           new String[]{String.valueOf(id)},
                                                           null);

        int totalVideo = 0;
        int progVideo = 0;
        // Every video row counts toward the total, and only rows with is_viewed equal to 1 count
        // as progress: three videos flagged 1, 0, 1 give "2/3 video", while a null or empty cursor
        // gives "0/0 video".
        if (videos != null && videos.getCount() > 0) {
            videos.moveToFirst();

            do {
                int is_viewed = videos.getInt(videos.getColumnIndex("is_viewed"));

                if (is_viewed == 1) {
                    progVideo += 1;
                }

                totalVideo += 1;
            } while (videos.moveToNext());
        }

        // A new cursor is opened on every bind and the adapter does not manage it, so it is closed
        // here once counting is done.
        if (videos != null) {
            videos.close();
        }

        viewHolder.tvProgress.setText(progVideo + "/" + totalVideo + " video");
    }

    public Class<ESQCourseVideo> database() {
        return ESQCourseVideo.class;
    }

    /**
     * Returns null only when database() returns null; otherwise each call builds a new model
     * instance for the stored context and the current user.
     */
    public ESQModel db() {
        Class modelClass = database();
        ESQModel model = null;

        if (modelClass != null) {
            model = new ESQModel(mContext, null, user()).createInstance(modelClass);
        }

        return model;
    }

    public ESQUser user() {
        ESQUser user = null;

        if (mContext != null) {
            user = ESQUser.current(mContext);
        }

        return user;
    }

    public class ViewHolder {
        private final SimpleDraweeView ivCourseProgram;
        private final TextView tvCourseTitle;
        private final TextView tvCourseDesc;
        private final TextView tvProgress;

        public ViewHolder(View rootView) {
            this.ivCourseProgram = (SimpleDraweeView) rootView.findViewById(R.id.ivCourseProgram);
            this.tvCourseTitle = (TextView) rootView.findViewById(R.id.tvCourseTitle);
            this.tvCourseDesc = (TextView) rootView.findViewById(R.id.tvCourseDesc);
            this.tvProgress = (TextView) rootView.findViewById(R.id.tvProgress);
        }
    }
}
