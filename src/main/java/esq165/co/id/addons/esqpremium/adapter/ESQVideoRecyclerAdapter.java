/*
 * Lists the videos of one training under a header that shows its title, description, video count
 * and an order button. Each row uses its access flag, its resource type and whether the previous
 * row was watched to decide between a play and a lock icon, and a tap follows the same rule:
 * playable rows open the player activity with the video's URI, and locked rows call the listener.
 * Rows whose resource has a stored resolution show a delete control that passes a file name built
 * from the user, the resource id and the resolution to the listener.
 */
package esq165.co.id.addons.esqpremium.adapter;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import esq165.co.id.R;
import esq165.co.id.addons.esqpremium.ESQVideoPlayerActivity;
import esq165.co.id.addons.esqpremium.model.ESQTrainingHeader;
import esq165.co.id.addons.esqpremium.model.Video;
import esq165.co.id.base.addons.esqpremium.model.ESQCourseVideo;
import esq165.co.id.base.addons.esqpremium.model.ESQVideoResolutionModel;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.auth.ESQAccountManager;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.widget.custom.NRecyclerViewAdapter;

import java.util.List;

public class ESQVideoRecyclerAdapter extends NRecyclerViewAdapter<Video, ESQTrainingHeader> {
	public static final String TAG = ESQVideoRecyclerAdapter.class.getSimpleName();

	private VideoRecyclerInterface mVideoHolderInterface;

	public ESQVideoRecyclerAdapter(ESQTrainingHeader objHeader, List<Video> data, VideoRecyclerInterface listener) {
		// The two flags go to NRecyclerViewAdapter as given; onBindViewHolder reads mWithHeader
		// from it to offset item positions.
		super(objHeader, data, true, false);
		this.mVideoHolderInterface = listener;
	}

	@Override
	protected RecyclerView.ViewHolder getItemView(LayoutInflater inflater, ViewGroup parent) {
		return new ItemViewHolder(inflater.inflate(R.layout.esq_training_item, parent, false));
	}

	@Override
	protected RecyclerView.ViewHolder getHeaderView(LayoutInflater inflater, ViewGroup parent) {
		return new HeaderViewHolder(inflater.inflate(R.layout.esq_training_header,parent,false));
	}

	@Override
	protected RecyclerView.ViewHolder getFooterView(LayoutInflater inflater, ViewGroup parent) {
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ItemViewHolder) {
			final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
			int itempos = 0;
			// With a header, adapter position 0 is the header, so adapter position 3 binds data
			// index 2.
			if(mWithHeader) {itempos = position - 1;}
			itemViewHolder.bind(itempos);
			// downLoadImage reads the URI that bind has just stored, so these two calls must stay
			// in this order.
			itemViewHolder.downLoadImage();
		} else if (holder instanceof HeaderViewHolder) {
			HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
			if(dataHeader != null){
				headerViewHolder.tvTrainingTitle.setText(dataHeader.getTitle());
				headerViewHolder.tvDescription.setText(dataHeader.getDescription());
				// An access flag of 0 on the training reveals the order button.
				if(dataHeader.getIsBolehAkses() == 0){
					headerViewHolder.btnOrder.setVisibility(View.VISIBLE);
				}
			}
			if(this.data != null)
			{
				// A list of five videos reads "5 Video".
				headerViewHolder.tvNumberOfVideos.setText(String.valueOf(this.data.size()) +" Video");
			}
			// The button forwards to the listener only when one was passed to the constructor.
			headerViewHolder.btnOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(mVideoHolderInterface != null){
						mVideoHolderInterface.onHolderButtonBuyClicked();
					}
				}
			});
		} else if (holder instanceof FooterViewHolder) {
			FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
		}
	}

	public class ItemViewHolder extends RecyclerView.ViewHolder {
		/**
		 * HASNT_VIEWED and NO_ACCESS are both 0 and act as thresholds: a flag above them counts as
		 * viewed or as accessible.
		 */
		private static final int HASNT_VIEWED = 0;
		private static final int NO_ACCESS = 0;
		private static final int TRAILER = 10;
		private static final int FIRST_ROW = 0;
		private final TextView tvTrainingTitle;
		private final TextView tvInfo;
		private final SimpleDraweeView ivTraining;
		private final ImageView bgPlay;
		private final ImageView bgLock;
		private final ImageView ivVideoMark;
		private final TextView tvDuration;
		private final RelativeLayout rlDelete;
		/**
		 * Created once per view holder for the user active at that time; bind uses only its base
		 * URI to look up a resource's resolution row.
		 */
		private final ESQModel mResolutionModel;
		private Uri mUri;
		private View itemView;

        public ItemViewHolder(View itemView) {
			super(itemView);
			ivTraining = (SimpleDraweeView) itemView.findViewById(R.id.ivTraining);
			ivVideoMark = (ImageView) itemView.findViewById(R.id.ivVideoMark);
			tvTrainingTitle = (TextView) itemView.findViewById(R.id.tvTrainingTitle);
			tvInfo = (TextView) itemView.findViewById(R.id.tvInfo);
			bgPlay = (ImageView) itemView.findViewById(R.id.bgPlay);
			bgLock = (ImageView) itemView.findViewById(R.id.bgLock);
			tvDuration = (TextView) itemView.findViewById(R.id.tvDuration);
			rlDelete = (RelativeLayout) itemView.findViewById(R.id.rlDelete);
			this.itemView = itemView;
			mResolutionModel = new ESQModel(this.itemView.getContext(), null, ESQAccountManager.getActiveUser(this.itemView.getContext())).createInstance(ESQVideoResolutionModel.class);
		}

		/**
		 * position is a data index, not an adapter position. When the list is null nothing is
		 * rebound, so the views and mUri keep their previous values.
		 */
		public void bind(int position) {
			if(getData() != null) {
				final int m_resource_id = getData().get(position).getResourceId();
				Uri resolutionWithId = ContentUris.withAppendedId(mResolutionModel.uri(), m_resource_id);
				// For resource 42 the query URI is the resolution model's base URI with /42
				// appended; only the first row's resolution is read, and the cursor is closed
				// whenever the query returned one.
				Cursor resCursor = itemView.getContext().getContentResolver().query(resolutionWithId, null, null, null, null);
				String resolution = null;
				if(resCursor != null && resCursor.getCount() > 0)
				{
					resCursor.moveToFirst();
					resolution = String.valueOf(resCursor.getInt(resCursor.getColumnIndex("resolution")));
				}
				if(resCursor != null) {
					resCursor.close();
				}
				// A stored resolution means the video has been downloaded
				String fileName;
				if (resolution == null) {
					fileName = null;
				} else {
					// For resource 42 stored at 720 the name is the current user's string form
					// followed by _42_720; with no resolution the name stays null and the delete
					// control is hidden.
					fileName = ESQUser.current(FacebookSdk.getApplicationContext()) + "_" + m_resource_id + "_" + resolution;
				}
				mUri = Uri.parse(getData().get(position).getThumbnail());
				int prevPosition = position;
				// prevPosition is the row above, except at row 0 where it points at the row
				// itself; that value is read there but never used.
				if(position > FIRST_ROW){prevPosition = position - 1;}
                tvTrainingTitle.setText(getData().get(position).getNama());
				tvInfo.setText(fromHtml(getData().get(position).getInfo()));
				String duration = getData().get(position).getDuration();
				tvDuration.setText(duration);
				final int currentStatus = getData().get(position).getIsBolehAkses();
				final int currentViewed = getData().get(position).getIsViewed();
				final int currentJenisResourceId = getData().get(position).getJenisResourceId();
				final int prevViewed = getData().get(prevPosition).getIsViewed();
				// Row 0 needs only access or the trailer type to play, while every later row also
				// needs the row above to be watched; for example, row 2 with access 1 plays only
				// if row 1 has an isViewed above 0.
				if (position == FIRST_ROW){
					if(currentStatus > NO_ACCESS || currentJenisResourceId == TRAILER){
						bgPlay.setVisibility(View.VISIBLE);
						bgLock.setVisibility(View.GONE);
					}else{
						bgPlay.setVisibility(View.GONE);
						bgLock.setVisibility(View.VISIBLE);
					}
				}else {
					if((currentStatus > NO_ACCESS || currentJenisResourceId == TRAILER) && prevViewed > HASNT_VIEWED){
						bgPlay.setVisibility(View.VISIBLE);
						bgLock.setVisibility(View.GONE);
					}else{
						bgPlay.setVisibility(View.GONE);
						bgLock.setVisibility(View.VISIBLE);
					}
				}
				if(currentViewed > HASNT_VIEWED){
					ivVideoMark.setVisibility(View.VISIBLE);
				}else{
					ivVideoMark.setVisibility(View.GONE);
				}
				if(fileName != null) {
				    rlDelete.setVisibility(View.VISIBLE);
				} else {
					rlDelete.setVisibility(View.GONE);
				}
				// Copied into a final local so the delete listener can capture it; it may be null.
				final String capturedFileName = fileName;

				rlDelete.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View view) {
				        if(mVideoHolderInterface != null){
							mVideoHolderInterface.onDeleteButtonClick(capturedFileName,m_resource_id);
				        }
				    }
				});

				// The click rule repeats the icon rule above, so a row that shows the play icon
				// opens the player and a row that shows the lock does not.
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (position == FIRST_ROW){
							if(currentStatus > NO_ACCESS || currentJenisResourceId == TRAILER){
								// The player gets the course video model's base URI with the
								// video's id appended, not the resource id used for the resolution
								// lookup.
								ESQModel mModel = new ESQModel(ItemViewHolder.this.itemView.getContext(),null,ESQAccountManager.getActiveUser(ItemViewHolder.this.itemView.getContext())).createInstance(ESQCourseVideo.class);
								int idVideo = getData().get(position).getId();
								Uri uriVideo = ContentUris.withAppendedId(mModel.uri(), idVideo);
								Intent intent = new Intent(ItemViewHolder.this.itemView.getContext(), ESQVideoPlayerActivity.class);
								intent.setData(uriVideo);
								ItemViewHolder.this.itemView.getContext().startActivity(intent);
							}else{
								if(mVideoHolderInterface != null){
									mVideoHolderInterface.onHolderItemSelected();
								}
							}
						}else {
							if(((currentJenisResourceId == TRAILER) || (currentStatus > NO_ACCESS)) && (prevViewed > HASNT_VIEWED)){
								ESQModel mModel = new ESQModel(ItemViewHolder.this.itemView.getContext(),null,ESQAccountManager.getActiveUser(ItemViewHolder.this.itemView.getContext())).createInstance(ESQCourseVideo.class);
								int idVideo = getData().get(position).getId();
								Uri uriVideo = ContentUris.withAppendedId(mModel.uri(), idVideo);
								Intent intent = new Intent(ItemViewHolder.this.itemView.getContext(), ESQVideoPlayerActivity.class);
								intent.setData(uriVideo);
								ItemViewHolder.this.itemView.getContext().startActivity(intent);
							}else{
								// Accessible but previous video not yet watched: tell the user to follow the order
								if(!((currentJenisResourceId == TRAILER || currentStatus > NO_ACCESS)) || (prevViewed > HASNT_VIEWED)){
									if(mVideoHolderInterface != null){
										mVideoHolderInterface.onHolderItemSelected();
									}
								}else {
									Toast.makeText(ItemViewHolder.this.itemView.getContext(), R.string.alert_urutan_video, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				});
			}
		}

		private void downLoadImage() {
			// Stays null until bind has run with data, and then no image is requested.
			if(getUri() != null) {
				// The image is decoded at the image view's layout-param size, and the old
				// controller is reused so recycled rows swap images in place.
				ImageRequest request = ImageRequestBuilder.newBuilderWithSource(getUri())
						.setResizeOptions(new ResizeOptions(ivTraining.getLayoutParams().width, ivTraining.getLayoutParams().height))
						.build();
				DraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(ivTraining.getController())
						.setImageRequest(request)
						.build();
				ivTraining.setController(controller);
			}
		}

		/**
		 * Reads the outer adapter's current list on each call, so a replaced list is seen by the
		 * next bind or click.
		 */
		public List<Video> getData () {
			return ESQVideoRecyclerAdapter.this.data;
		}

		public Uri getUri(){
			return this.mUri;
		}

		private Spanned fromHtml (String source){
			// The two-argument Html.fromHtml exists from API 24. The legacy mode flag matches
			// the older one-argument call.
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(source,Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(source);
		}
	}

	public class HeaderViewHolder extends RecyclerView.ViewHolder
	{
		final TextView tvNumberOfVideos;
        final Button btnOrder;
		final TextView tvTrainingTitle,tvDescription;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			tvNumberOfVideos = (TextView) itemView.findViewById(R.id.tvNumberOfVideos);
			tvTrainingTitle	= (TextView) itemView.findViewById(R.id.tvTrainingTitle);
			tvDescription = (TextView) itemView.findViewById(R.id.tvDescription);
			btnOrder = (Button) itemView.findViewById(R.id.btnOrder);

		}
	}

	public class FooterViewHolder extends RecyclerView.ViewHolder
	{
		public FooterViewHolder(View itemView) {
			super(itemView);

		}
	}

	/**
	 * Each callback is skipped when no listener was passed to the adapter.
	 */
	public interface VideoRecyclerInterface{
		void onHolderItemSelected();
		void onHolderButtonBuyClicked();
		void onDeleteButtonClick(String fileName, int resourceId);
	}
}
