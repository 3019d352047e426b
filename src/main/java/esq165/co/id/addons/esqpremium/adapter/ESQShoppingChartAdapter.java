/*
 * Shows shopping-cart rows from a cursor with a thumbnail, name, info text, a rupiah-formatted
 * sale price and a delete button. The delete button does not remove anything itself: it builds the
 * row's content URI from the model's base URI and its _id, then passes that URI to a
 * RemoveItemInterface, which does the removal. The model is built once in the constructor for the
 * current user.
 */
package esq165.co.id.addons.esqpremium.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import esq165.co.id.R;
import esq165.co.id.base.addons.esqpremium.model.ESQShoppingChartModel;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.utils.StringUtils;

public class ESQShoppingChartAdapter extends CursorAdapter {

    /**
     * Receives delete taps; while it is null, taps are ignored.
     */
    private RemoveItemInterface mRemoveItemInterface;
    private ESQModel mModel;

    /**
     * Callback that gets the content URI of the cart row the user asked to remove.
     */
    public interface RemoveItemInterface {
        void onRemoveItem(Uri uri);
    }

    /**
     * Can be set before or after rows are bound, because the click listener reads the field when
     * the button is tapped.
     */
    public void setRemoveItemInterface(RemoveItemInterface callback) {
        mRemoveItemInterface = callback;
    }

    public ESQShoppingChartAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);

        // Used only for its base content URI when building a row's URI to delete.
        mModel = new ESQModel(context, null, ESQUser.current(context))
                .createInstance(ESQShoppingChartModel.class);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.esq_shopping_chart_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();



        String thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));

        // Decodes the thumbnail down to about 100 by 80 pixels.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbnail))
                .setResizeOptions(new ResizeOptions(
                        100,
                        80))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(viewHolder.ivPaketProgram.getController())
                .setImageRequest(imageRequest)
                .build();
        viewHolder.ivPaketProgram.setController(controller);

        viewHolder.tvName.setText(cursor.getString(cursor.getColumnIndex("nama")));
        viewHolder.tvInfo.setText(cursor.getString(cursor.getColumnIndex("info")));
        // Read as an int and handed to StringUtils for rupiah formatting.
        int price = cursor.getInt(cursor.getColumnIndex("sale_price"));
        viewHolder.tvSubTotalPrice.setText(StringUtils.formatCurrencyRupiah(price));

        // Final so the listener captures this row's id; binding the view to another row replaces
        // the listener.
        final int _id = cursor.getInt(cursor.getColumnIndex("_id"));
        viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends the id to the model's URI; an _id of 7 gives the base URI followed by
                // "/7".
                Uri uri = ContentUris.withAppendedId(mModel.uri(), _id);
                if (mRemoveItemInterface != null) {
                    mRemoveItemInterface.onRemoveItem(uri);
                }
            }
        });
    }

    public class ViewHolder {
        final TextView tvName;
        final TextView tvInfo;
        final TextView tvSubTotalPrice;
        final ImageView btnDelete;
        final SimpleDraweeView ivPaketProgram;

        public ViewHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvInfo = (TextView) view.findViewById(R.id.tvInfo);
            tvSubTotalPrice = (TextView) view.findViewById(R.id.tvSubTotalPrice);
            btnDelete = (ImageView) view.findViewById(R.id.btnDelete);
            ivPaketProgram = (SimpleDraweeView) view.findViewById(R.id.ivPaketProgram);
        }
    }
}
