package esq165.co.id.addons.esqpremium;

import android.graphics.Bitmap;

/**
 * ESQCameraUpload for a picture picked from the gallery (argument "bitmap", order number "id").
 * A gallery picture comes at full size, so it is scaled down before it is posted.
 */
public class ESQGalleryUpload extends ESQCameraUpload {
    public static final String TAG = ESQGalleryUpload.class.getSimpleName();
    private static final int MAX_SIDE = 1280;

    @Override
    protected Bitmap receipt(Bitmap bitmap) {
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= MAX_SIDE) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / side,
                bitmap.getHeight() * MAX_SIDE / side, true);
    }
}
