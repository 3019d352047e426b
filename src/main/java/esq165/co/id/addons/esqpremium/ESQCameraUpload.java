/*
 * Holds a payment-proof picture and its order number, both taken from the arguments, and shows
 * them. On Send it posts the picture in an UploadReceiptTask. The task passes the picture through
 * receipt(), which a subclass may override to resize it, then encodes and posts it. onPostExecute
 * then shows success, or brings Send back for another try.
 */
package esq165.co.id.addons.esqpremium;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import esq165.co.id.R;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.request.HttpsPostRequest;
import esq165.co.id.core.support.addons.fragment.BaseFragment;
import esq165.co.id.core.support.drawer.ESQDrawerItem;
import esq165.co.id.core.utils.ESQAppBarUtils;
import esq165.co.id.core.utils.ESQControls;
import esq165.co.id.data.ESQConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Shows the payment proof taken with the camera (argument "bitmap") and posts it, JPEG-encoded to
 * Base64, with the order number (argument "id") to ESQ_SEND_TRANSACTION_RECEIPT.
 */
public class ESQCameraUpload extends BaseFragment {
    public static final String TAG = ESQCameraUpload.class.getSimpleName();
    private View mView;
    private Bitmap mBitmap;
    private String mOrderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields come from the arguments, so getArguments() must not be null; a missing key
        // leaves its field null.
        mBitmap = getArguments().getParcelable("bitmap");
        mOrderId = getArguments().getString("id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.esq_payment_upload, container, false);
        ((ImageView) view.findViewById(R.id.ivReceipt)).setImageBitmap(mBitmap);
        ESQControls.setText(view, R.id.tvOrderNumber, mOrderId);
        Button btnSend = (Button) view.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send is hidden while the upload runs, so a second tap cannot start a second
                // post; it comes back only on failure. This uses mView, which onViewCreated sets
                // before any click can arrive.
                ESQControls.setGone(mView, R.id.btnSend);
                ESQControls.setVisible(mView, R.id.loadingProgress);
                new UploadReceiptTask().execute(mBitmap);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        ESQAppBarUtils.setAppBar(parent(), true, "Konfirmasi Pembayaran");
    }

    @Override
    public List<ESQDrawerItem> drawerMenus(Context context) {
        return null;
    }

    @Override
    public <T extends ESQModel> Class<T> database() {
        return null;
    }

    /**
     * The picture as it is posted. A camera thumbnail is already small.
     */
    protected Bitmap receipt(Bitmap bitmap) {
        // Returns the same bitmap. ESQGalleryUpload overrides this to scale a large picture down
        // so its longer side is at most 1280 px.
        return bitmap;
    }

    private class UploadReceiptTask extends AsyncTask<Bitmap, Void, String> {

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Compresses to JPEG at quality 80 on the background thread. The bytes are then
            // Base64-encoded with the DEFAULT flag, which inserts line breaks, and Uri.Builder
            // percent-encodes the result into the form body.
            receipt(bitmaps[0]).compress(Bitmap.CompressFormat.JPEG, 80, stream);
            String params = new Uri.Builder()
                    .appendQueryParameter("api_code", "YOUR_API_CODE")
                    .appendQueryParameter("api_proses", String.valueOf(1))
                    .appendQueryParameter("api_hp", ESQUser.current(getActivity()).getUsername())
                    .appendQueryParameter("nomor", mOrderId)
                    .appendQueryParameter("foto", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT))
                    .build().getEncodedQuery();
            // Returns the raw response for onPostExecute to parse; a null result is handled there.
            return HttpsPostRequest.getInstance().post(ESQConstants.ESQ_SEND_TRANSACTION_RECEIPT, params);
        }

        @Override
        protected void onPostExecute(String result) {
            // The fragment may have been detached while the post ran; without an activity the UI
            // is left alone.
            if (getActivity() == null) return;
            ESQControls.setGone(mView, R.id.loadingProgress);
            // Stays 0 when the result is null or its JSON has no readable status; only STATUS_OK
            // counts as sent.
            int status = 0;
            try {
                if (result != null) status = new JSONObject(result).getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (status == ESQConstants.STATUS_OK) {
                Toast.makeText(getActivity(), R.string.receipt_sent, Toast.LENGTH_LONG).show();
                // On success Send stays hidden, so the same proof is not posted twice from this
                // screen.
                ESQControls.setText(mView, R.id.tvUploadStatus, _s(R.string.receipt_sent));
            } else {
                // Any other status shows Send again so the user can retry with the same picture.
                ESQControls.setVisible(mView, R.id.btnSend);
                Toast.makeText(getActivity(), R.string.receipt_failed, Toast.LENGTH_LONG).show();
            }
        }
    }
}
