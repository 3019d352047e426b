package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the image cropper's screen (the cropper library is not served). It crops the
 * picture it is given (file or content uri) to its centred square, writes it as a JPEG file in the
 * cache directory and returns that file's uri with RESULT_OK; a picture that cannot be read or
 * written returns {@link CropImage#CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE} with the error.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        try {
            result.putExtra(CropImage.EXTRA_RESULT_URI, cropToSquare(
                    (Uri) getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE)));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private Uri cropToSquare(Uri source) throws IOException {
        Bitmap picture;
        InputStream in = getContentResolver().openInputStream(source);
        try {
            picture = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (picture == null) {
            throw new IOException("Not a picture: " + source);
        }
        int side = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
                (picture.getHeight() - side) / 2, side, side);

        File out = File.createTempFile("cropped", ".jpg", getCacheDir());
        FileOutputStream fos = new FileOutputStream(out);
        try {
            square.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } finally {
            fos.close();
        }
        return Uri.fromFile(out);
    }
}
