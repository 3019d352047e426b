/*
 * Binds notification rows from a cursor into list items showing sender, title, an HTML-rendered
 * body and a formatted date, plus either the sender's picture or a placeholder holding the
 * sender's first character. newView inflates the layout and keeps a ViewHolder in the tag, and
 * bindView reads the columns and passes the _write_date long to ESQDateUtils for display. The
 * sender_image value chooses between the picture and the placeholder. fromHtml picks the HTML
 * parsing call based on the running SDK level.
 */
package esq165.co.id.addons.esqpremium.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import esq165.co.id.R;
import esq165.co.id.core.utils.ESQDateUtils;

public class ESQNotificationAdapter extends CursorAdapter {
    public ESQNotificationAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.esq_notification_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);

        return rootView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        String sender = cursor.getString(cursor.getColumnIndex("sender"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String content = cursor.getString(cursor.getColumnIndex("isi"));
        String strSenderPic = cursor.getString(cursor.getColumnIndex("sender_image"));
        int status = cursor.getInt(cursor.getColumnIndex("status"));

        long date = cursor.getLong(cursor.getColumnIndex("_write_date"));
        String strDate = ESQDateUtils.convertToDateString(date);

        viewHolder.tvSenderTop.setText(sender);
        viewHolder.tvNotificationTitle.setText(title);
        viewHolder.tvNotificationContent.setText(fromHtml(content));
        viewHolder.tvDate.setText(strDate);

        // The picture is used only when sender_image is non-null, non-empty and not the literal
        // text "null". Each branch sets both views' visibility, so a recycled row never keeps the
        // other branch's state.
        if (strSenderPic != null && !strSenderPic.equals("") && !strSenderPic.equals("null")) {
            viewHolder.senderPic.setVisibility(View.VISIBLE);
            viewHolder.llSenderNoPic.setVisibility(View.GONE);
            // Unlike the other adapters, this one resizes to a fixed 80 by 80 rather than to the
            // view's layout size.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(strSenderPic))
                    .setResizeOptions(new ResizeOptions(80, 80)).build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(viewHolder.senderPic.getController())
                    .setImageRequest(imageRequest).build();

            viewHolder.senderPic.setController(controller);


        } else {
            viewHolder.senderPic.setVisibility(View.GONE);
            viewHolder.llSenderNoPic.setVisibility(View.VISIBLE);
            // without a picture, the sender's initial is shown instead
            if (sender != null && !sender.isEmpty()) {
                viewHolder.tvSender.setText(sender.substring(0, 1));
            } else {
                // Clearing the text keeps a recycled row from showing a previous sender's initial.
                viewHolder.tvSender.setText("");
            }
        }
    }

    /**
     * On Android N and later the call that takes a mode flag is used, and older releases fall back
     * to the one-argument form, whose deprecation warning the annotation suppresses.
     */
    @SuppressWarnings("deprecation")
    private Spanned fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }

    }

    public class ViewHolder {
        private final TextView tvSender;
        private final TextView tvSenderTop;
        private final TextView tvNotificationTitle;
        private final TextView tvNotificationContent;
        private final TextView tvDate;
        private final LinearLayout llSenderNoPic;
        private final SimpleDraweeView senderPic;

        public ViewHolder(View view) {
            this.tvSender = (TextView) view.findViewById(R.id.tvSender);
            this.tvSenderTop = (TextView) view.findViewById(R.id.tvSenderTop);
            this.tvNotificationTitle = (TextView) view.findViewById(R.id.tvNotificationTitle);
            this.tvNotificationContent = (TextView) view.findViewById(R.id.tvNotificationContent);
            this.tvDate = (TextView) view.findViewById(R.id.tvDate);
            this.llSenderNoPic = (LinearLayout) view.findViewById(R.id.senderNoPic);
            this.senderPic = (SimpleDraweeView) view.findViewById(R.id.senderPic);
        }
    }
}
