/*
 * Collects a proof image for the order id passed in the arguments, from either the camera or a
 * picked gallery image, and passes it with that id to ESQCameraUpload or ESQGalleryUpload. Each
 * path first checks its runtime permission. When the permission is granted it launches the
 * activity at once; otherwise it requests the permission, and onRequestPermissionsResult resumes
 * the same path on grant. onActivityResult routes by request code to handleTakePicture or
 * handleChoosePicture. The camera thumbnail is written to a temporary PNG and decoded back in
 * setPic before upload. For the gallery, mUri carries the picked URI across a permission request.
 */
package esq165.co.id.addons.esqpremium;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.drawee.view.SimpleDraweeView;

import esq165.co.id.R;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.support.addons.fragment.BaseFragment;
import esq165.co.id.core.support.drawer.ESQDrawerItem;
import esq165.co.id.core.utils.ESQAppBarUtils;
import esq165.co.id.core.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ESQPaymentConfirm extends BaseFragment {

    public static final String TAG = ESQPaymentConfirm.class.getSimpleName();
    /**
     * Order id string from the arguments, passed unchanged to whichever upload fragment is
     * started.
     */
    private String mOrderId;
    private View mView;
    private SimpleDraweeView ivPhoto;

    /**
     * Written by handleTakePicture and read twice by setPic, so it must be set before setPic runs.
     */
    private String mCurrentPhotoPath;
    /**
     * The four request codes are distinct. The first two route activity results in
     * onActivityResult and the last two route onRequestPermissionsResult.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int PICK_IMAGE_REQUEST = 200;
    private static final int PERMISSIONS_REQUEST_CAMERA_CAPTURE = 300;
    private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 400;
    private Bitmap mImageBitmap;
    /**
     * Holds the picked gallery URI while READ_EXTERNAL_STORAGE is requested, so the bitmap can be
     * loaded once access is granted.
     */
    private Uri mUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrderId = getArguments().getString("id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.esq_payment_confirmation, container, false);
        ivPhoto = (SimpleDraweeView) view.findViewById(R.id.ivPhoto);
        // A res: URI whose path is the drawable's resource id, so the SimpleDraweeView shows the
        // camera placeholder through its normal URI loading.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.ic_camera_grey))
                .build();
        ivPhoto.setImageURI(uri);
        CardView takeCamera = (CardView) view.findViewById(R.id.takeCamera);
        takeCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleImageCapture();
            }
        });

        // The upload button and the browse-gallery text both lead to selectImage.
        Button btnUpload = (Button) view.findViewById(R.id.btnUploadFile);
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        TextView tvBrowseGallery = (TextView) view.findViewById(R.id.tvBrowseGallery);
        tvBrowseGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        ESQAppBarUtils.setAppBar(parent(), true, "Konfirmasi Pembayaran");
        parent().getSupportActionBar().setDisplayHomeAsUpEnabled (true);
    }

    @Override
    public List<ESQDrawerItem> drawerMenus(Context context) {
        return null;
    }

    @Override
    public <T extends ESQModel> Class<T> database() {
        return null;
    }

    private void startCameraUpload(Bitmap bitmap) {
        ESQCameraUpload fragment = new ESQCameraUpload();
        Bundle bundle = new Bundle();
        // The bitmap travels as a Parcelable in the arguments, next to the order id under "id".
        bundle.putParcelable("bitmap", bitmap);
        bundle.putString("id", mOrderId);
        startFragment(fragment, true, bundle);
    }

    private void startGalleryUpload(Bitmap bitmap) {
        ESQGalleryUpload fragment = new ESQGalleryUpload();
        Bundle bundle = new Bundle();
        bundle.putParcelable("bitmap", bitmap);
        bundle.putString("id", mOrderId);
        startFragment(fragment, true, bundle);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // ACTION_IMAGE_CAPTURE without an output file returns only a small bitmap, in the
                // "data" extra.
                mImageBitmap = (Bitmap) data.getExtras().get("data");
                handleTakePicture();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(FacebookSdk.getApplicationContext(), R
                        .string.alert_canceled_image_processing, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(FacebookSdk.getApplicationContext(), R.string
                        .alert_image_capture_failed, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PICK_IMAGE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // The content URI of the picked image; loading it may first need a storage
                // permission.
                Uri uri = data.getData();
                handleChoosePicture(uri);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(), R
                        .string.alert_canceled_image_processing, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(getActivity(), R.string
                        .alert_image_capture_failed, Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void captureImage() {
        // No EXTRA_OUTPUT is given, so the camera result carries only the thumbnail read in
        // onActivityResult.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(takePictureIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    private void selectImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(
                intent, getString(R.string.select_picture)),
                PICK_IMAGE_REQUEST);
    }

    private void handleTakePicture() {
        try {
            // The thumbnail is written to a temporary file so that setPic can decode it from a
            // path with sampling; PNG is lossless, so the quality value 50 has no effect.
            File f = FileUtils.getImageTempFile(getActivity());

            FileOutputStream out = new FileOutputStream(f);
            mImageBitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
            mCurrentPhotoPath = f.getAbsolutePath();
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.alert_image_capture_failed, Toast.LENGTH_SHORT).show();
            // Returning here keeps setPic from decoding when no file was written.
            return;
        }
        setPic();
    }

    private void handleChoosePicture(Uri uri) {
        try {
            mUri = uri;
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // After an earlier denial the system asks for a rationale; the request is made again.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
            } else {
                // Storage access is already granted, so the full-size bitmap is loaded and the
                // gallery upload starts at once.
                mImageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                startGalleryUpload(mImageBitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.alert_image_capture_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleImageCapture() {
        // With the camera permission already granted, the capture starts at once; otherwise it
        // starts from onRequestPermissionsResult after a grant.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA_CAPTURE);
            } else {
                // denied before: asked again
                requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA_CAPTURE);
            }
        } else {
            captureImage();
        }

    }

    private void setPic() {
        // Get the dimensions of the View
        int targetW = ivPhoto.getWidth();
        int targetH = ivPhoto.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
        // no pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = 1;
        // Scaling applies only once the view has a laid-out size. Example: a 1600x1200 image into
        // a 400x400 view gives min(4, 3) = 3 by integer division. The decoder then rounds that
        // down to a power of two, 2.
        if ((targetW > 0) && (targetH > 0)) {
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        }

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        // The decoded bitmap, not the file path, is what the camera upload receives.
        startCameraUpload(bitmap);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CAMERA_CAPTURE:
                // Only the first result is checked because exactly one permission was requested; a
                // camera denial shows nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) captureImage();
                break;
            case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                // On a storage grant, the URI saved in mUri is loaded and uploaded; a denial shows
                // alert_permission_error as a long toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        mImageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), mUri);
                        startGalleryUpload(mImageBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.alert_image_capture_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                else Toast.makeText(getActivity(), R.string.alert_permission_error, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
