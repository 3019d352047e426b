/*
 * Binds one Video from a shared list into a list row and decides whether the row is playable,
 * locked or deletable, and what a tap does. bind reads a stored resolution for the item's resource
 * id from a content provider. If one exists, it builds the file name that is passed to the delete
 * callback. Playback is gated in sequence: the first row needs only access, while every later row
 * also needs the previous item to be viewed. downLoadImage loads the thumbnail URI that bind
 * stores, so bind has to run first for the current position.
 */
package esq165.co.id.addons.esqpremium.holder;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import esq165.co.id.R;
import esq165.co.id.addons.esqpremium.ESQVideoPlayerActivity;
import esq165.co.id.addons.esqpremium.model.Video;
import esq165.co.id.base.addons.esqpremium.model.ESQCourseVideo;
import esq165.co.id.base.addons.esqpremium.model.ESQVideoResolutionModel;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.auth.ESQAccountManager;
import esq165.co.id.core.orm.ESQModel;

import java.util.List;

public class VideoRecyclerHolder extends RecyclerView.ViewHolder{

    private final SimpleDraweeView ivTraining;
    private final TextView tvTrainingTitle;
    private final TextView tvDuration;
    private final ImageView bgPlay;
    private final ImageView bgLock;
    private final RelativeLayout rlDelete;
    private final TextView tvInfo;
    private final ImageView ivVideoMark;
    /**
     * This is the same list the adapter passes in; positions given to bind index into it, and
     * getData returns this reference.
     */
    private List<Video> mData;
    private Uri mUri;
    private View itemView;
    /**
     * May be null; every call through it is guarded.
     */
    private VideoHolderInterface mVideoHolderInterface;
    /**
     * Built once per holder for the active user at construction, and reused by every bind to look
     * up resolutions.
     */
    private final ESQModel mResolutionModel;

    /**
     * Thresholds for the gating rules: access and viewed values count only when above zero, and a
     * type equal to TRAILER (10) is playable regardless of access.
     */
    private static final int FIRST_ROW = 0;
    private static final int NO_ACCESS = 0;
    private static final int TRAILER = 10;
    private static final int HASNT_VIEWED = 0;

    public VideoRecyclerHolder(View itemView,List<Video> data, VideoHolderInterface videoHolderInterface) {
        super(itemView);
        ivTraining = (SimpleDraweeView) itemView.findViewById(R.id.ivTraining);
        ivVideoMark = (ImageView) itemView.findViewById(R.id.ivVideoMark);
        tvTrainingTitle = (TextView) itemView.findViewById(R.id.tvTrainingTitle);
        tvInfo = (TextView) itemView.findViewById(R.id.tvInfo);
        bgPlay = (ImageView) itemView.findViewById(R.id.bgPlay);
        bgLock = (ImageView) itemView.findViewById(R.id.bgLock);
        tvDuration = (TextView) itemView.findViewById(R.id.tvDuration);
        rlDelete = (RelativeLayout) itemView.findViewById(R.id.rlDelete);
        mData = data;
        this.itemView = itemView;
        mVideoHolderInterface = videoHolderInterface;

        mResolutionModel = new ESQModel(itemView.getContext(), null, ESQAccountManager.getActiveUser(itemView.getContext())).createInstance(ESQVideoResolutionModel.class);
    }

    public void bind( final int position) {
        int m_resource_id = mData.get(position).getResourceId();
        // Content URI for the resolution row of this resource, for example the model's base URI
        // with /42 appended for resource id 42.
        Uri resolutionWithId = ContentUris.withAppendedId(mResolutionModel.uri(), m_resource_id);
        Cursor resCursor = itemView.getContext().getContentResolver().query(resolutionWithId, null, null, null, null);
        String resolution = null;
        String deleteName = null;
        if(resCursor != null) {
            // A null or empty cursor leaves resolution null, which hides the delete button.
            if(resCursor.getCount() >0) {
                resCursor.moveToFirst();
                // The integer column is turned into text so it can be joined into the file name.
                resolution = String.valueOf(resCursor.getInt(resCursor.getColumnIndex("resolution")));
            }
        }
        if(resCursor != null) {
            resCursor.close();
        }
        // Joins the current user, resource id and resolution with underscores; resource 42 at
        // resolution 720 gives "<user>_42_720".
        if(resolution != null) deleteName = ESQUser.current(FacebookSdk.getApplicationContext()) + "_" + m_resource_id + "_" + resolution;
        // A final copy so the click listener below can capture it.
        final String finalDeleteName = deleteName;

        mUri = Uri.parse(mData.get(position).getThumbnail());
        final int currentPos = position;
        // Index of the previous row; for position 0 it is 0 itself, but the first-row branch never
        // uses prevViewed.
        int prevPos = (position>0) ? (position-1):position;
        tvTrainingTitle.setText(mData.get(position).getNama());
        tvInfo.setText(fromHtml(mData.get(position).getInfo()));
        tvDuration.setText(mData.get(position).getDuration());

        final int currentStatus = mData.get(position).getIsBolehAkses();
        final int currentViewed = mData.get(position).getIsViewed();
        final int currentJenisResourceId = mData.get(position).getJenisResourceId();
        final int prevViewed = mData.get(prevPos).getIsViewed();

        // Example: row 3 with access 1 and a type other than TRAILER shows the play icon only if
        // row 2 has isViewed above 0; otherwise it shows the lock icon.
        if(currentPos == FIRST_ROW){
            if(currentStatus >NO_ACCESS || currentJenisResourceId==TRAILER) {
                bgPlay.setVisibility(View.VISIBLE);
                bgLock.setVisibility(View.GONE);
            }else {
                bgPlay.setVisibility(View.GONE);
                bgLock.setVisibility(View.VISIBLE);
            }
        }else {
            if((currentStatus >NO_ACCESS || currentJenisResourceId==TRAILER) && prevViewed>HASNT_VIEWED){
                bgPlay.setVisibility(View.VISIBLE);
                bgLock.setVisibility(View.GONE);
            }else {
                bgPlay.setVisibility(View.GONE);
                bgLock.setVisibility(View.VISIBLE);
            }
        }

        // The viewed marker depends only on this row's own isViewed.
        if (currentViewed>0) {
            ivVideoMark.setVisibility(View.VISIBLE);
        }else {
            ivVideoMark.setVisibility(View.GONE);
        }

        if(deleteName != null) rlDelete.setVisibility(View.VISIBLE);
         else rlDelete.setVisibility(View.GONE);

        // The listener is attached even when the button is hidden, and it captures the name and id
        // from this bind call.
        rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mVideoHolderInterface !=null) mVideoHolderInterface.onDeleteButtonClick(finalDeleteName, m_resource_id);
            }
        });

        // The tap repeats the same gating test as the icons above, so the icon shown always
        // matches what a tap does.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentPos == FIRST_ROW){
                    if(currentStatus >NO_ACCESS || currentJenisResourceId==TRAILER) {
                        // Opens the player with a content URI built from the course video model
                        // plus this item's id, not its resource id.
                        ESQModel mModel = new ESQModel(itemView.getContext(), null, ESQAccountManager.getActiveUser(itemView.getContext())).createInstance(ESQCourseVideo.class);
                        int idVideo = mData.get(currentPos).getId();
                        Uri uriVideo = ContentUris.withAppendedId(mModel.uri(), idVideo);
                        Intent intent = new Intent(itemView.getContext(), ESQVideoPlayerActivity.class);
                        intent.setData(uriVideo);
                        itemView.getContext().startActivity(intent);
                    }else {
                        if(mVideoHolderInterface !=null) mVideoHolderInterface.onHolderItemSelected();
                    }
                }else {
                    if((currentStatus >NO_ACCESS || currentJenisResourceId==TRAILER) && prevViewed>HASNT_VIEWED){
                        ESQModel mModel = new ESQModel(itemView.getContext(), null, ESQAccountManager.getActiveUser(itemView.getContext())).createInstance(ESQCourseVideo.class);
                        int idVideo = mData.get(currentPos).getId();
                        Uri uriVideo = ContentUris.withAppendedId(mModel.uri(), idVideo);
                        Intent intent = new Intent(itemView.getContext(), ESQVideoPlayerActivity.class);
                        intent.setData(uriVideo);
                        itemView.getContext().startActivity(intent);
                    }else {
                        // The row is accessible but the previous row has not been viewed: only the
                        // alert_urutan_video toast is shown, and the callback is not called.
                        if((currentStatus >NO_ACCESS || currentJenisResourceId==TRAILER) && prevViewed<=HASNT_VIEWED){
                            Toast.makeText(itemView.getContext(), R.string.alert_urutan_video, Toast.LENGTH_LONG).show();
                        }else {
                            // The row has neither access nor the TRAILER type, so it defers to the
                            // host through onHolderItemSelected.
                            if(mVideoHolderInterface !=null) mVideoHolderInterface.onHolderItemSelected();
                        }
                    }
                }
            }
        });
    }

    /**
     * Parses the item's info HTML, using the flag-taking overload on API 24 (N) and later and the
     * older single-argument form below it.
     */
    private Spanned fromHtml(String source) {
        //noinspection deprecation
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                ? Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(source);
    }

    public void downLoadImage() {
        // Requests a decode resized to the image view's layout width and height, using the URI
        // stored by the last bind.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource( getUri() )
                .setResizeOptions(new ResizeOptions(ivTraining.getLayoutParams().width, ivTraining.getLayoutParams().height))
                .build();

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setOldController(ivTraining.getController());
        controllerBuilder.setImageRequest(request);
        DraweeController controller = controllerBuilder.build();

        ivTraining.setController(controller);
    }

    public Uri getUri(){
        return mUri;
    }

    public List<Video> getData(){
        return mData;
    }

    /**
     * Implemented by the host: onHolderItemSelected handles taps on rows without access, and
     * onDeleteButtonClick receives the built file name and resource id.
     */
    public interface VideoHolderInterface {
        void onHolderItemSelected();
        void onDeleteButtonClick(String fileName, int resourceId);
    }
}
