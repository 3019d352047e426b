/*
 * Lets the signed-in user edit their profile details and replace their avatar, posting each change
 * over HTTPS and passing the old and new user objects to the account manager when the server
 * replies with status 1. Details go from the form through validation into a percent-encoded query
 * string, which a background task posts; the JSON reply is then parsed on the UI thread. A new
 * picture comes from either the camera thumbnail, written to a temp PNG, or a gallery URI, and
 * both pass through the cropper. The cropped file is re-encoded as JPEG, Base64-encoded in the
 * background and uploaded by a second task. Fields such as mCurrentPhotoPath, mImageBitmap, mUri
 * and encodeImageString carry state between these asynchronous steps, so each step relies on the
 * one before having set them.
 */
package esq165.co.id.core.account;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import esq165.co.id.R;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.auth.ESQAccountManager;
import esq165.co.id.core.request.HttpsPostRequest;
import esq165.co.id.core.utils.ESQAppBarUtils;
import esq165.co.id.core.utils.FileUtils;
import esq165.co.id.core.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import jp.wasabeef.fresco.processors.BlurPostprocessor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the popup menu's click listener itself, so choosing a photo source lands in
 * onMenuItemClick. Request codes route the camera, gallery, crop and permission results back into
 * this activity.
 */
public class Profile extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener{

    public static final String TAG = Profile.class.getSimpleName();
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * Shares the value 100 with the camera capture request code without clashing, because activity
     * results and permission results arrive through separate callbacks.
     */
    private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 100;
    private static final int PERMISSIONS_REQUEST_CAMERA_CAPTURE = 300;
    private static final int PICK_IMAGE_REQUEST = 200;

    private SimpleDraweeView ivAvatar;
    private SimpleDraweeView blurProfilePic;
    private LinearLayout customAvatar;
    private EditText etName, etEmail, etAddress, etNoKtp;
    private RadioButton rbYes;
    private String name, email, address, ktp;

    // image
    private String mCurrentPhotoPath;
    /**
     * Holds the camera thumbnail until it is written to disk. The encode task later overwrites it
     * with the full decode of the cropped file.
     */
    private Bitmap mImageBitmap;
    /**
     * Keeps the picked image across the storage permission request, because the grant arrives
     * later in onRequestPermissionsResult, which crops this URI.
     */
    private Uri mUri;

    // base64
    private String encodeImageString;

    /**
     * Alumni flag sent as is_alumni: 1 when the Yes button is checked, else 0. It is stored on the
     * user as the string "1" or "0", which onCreate compares against "1".
     */
    private int mAlumni = 0;

    // user
    private ESQUser mUser;

    // loading progress
    private LinearLayout llLoadingProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_profile);
        // Drops the window background so only the layout is drawn behind the content.
        getWindow().setBackgroundDrawable(null);
        llLoadingProgress = (LinearLayout)findViewById(R.id.loadingProgress);
        ESQAppBarUtils.setAppBar(this, true, "");

        // Snapshot of the current user that fills the form. It is also passed as the old user
        // whenever account data is updated.
        mUser = ESQUser.current(this);

        // initialize UI
        final TextView tvImageUpload = findViewById(R.id.tvImageUpload);
        blurProfilePic = findViewById(R.id.blurProfilePic);
        final FrameLayout layoutPic = findViewById(R.id.layoutPic);
        final LinearLayout bgProfilePic = findViewById(R.id.bgProfilePic);
        // One popup, anchored to the upload label, serves both the picture frame and the label.
        // Its items are handled in onMenuItemClick.
        final PopupMenu popupMenu = new PopupMenu(this, tvImageUpload);
        popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this);

        layoutPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });

        tvImageUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });

        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button btnSubmit = (Button)findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submits only when every field passes. Otherwise the first failing field already
                // shows its error and has focus.
                if (isValidBioData())
                    sendUpdateBiodata();
            }
        });

        // avatar
        ivAvatar = (SimpleDraweeView)findViewById(R.id.avatar);
        customAvatar = (LinearLayout)findViewById(R.id.customAvatar);

        // An empty avatar or the literal text "null" both mean there is no picture, so a letter
        // avatar is built from the name instead of loading an image.
        if (mUser.getAvatar().equals("") || mUser.getAvatar().equals("null"))
            getDefaultAvatar();
        else {
            setProfileImage(Uri.parse(mUser.getAvatar()));
            ivAvatar.setVisibility(View.VISIBLE);
            customAvatar.setVisibility(View.GONE);
            // With a real image shown, the letter avatar and the plain background behind the
            // blurred banner are hidden.
            bgProfilePic.setVisibility(View.GONE);
        }

        // initialize another element UI
        etName = (EditText)findViewById(R.id.name);
        etEmail = (EditText)findViewById(R.id.email);
        etAddress = (EditText)findViewById(R.id.alamat);
        etNoKtp = (EditText)findViewById(R.id.ktp);
        rbYes = (RadioButton)findViewById(R.id.rbYes);
        RadioButton rbNo = (RadioButton)findViewById(R.id.rbNo);

        // The stored user fields use the string "null" for a missing value, so those fields are
        // left blank instead of showing the word.
        if (!mUser.getName().equals("null"))
            etName.setText(mUser.getName());

        if (!mUser.getEmail().equals("null"))
            etEmail.setText(mUser.getEmail());

        if (!mUser.getAlamat().equals("null"))
            etAddress.setText(mUser.getAlamat());

        if (!mUser.getNoKtp().equals("null"))
            etNoKtp.setText(mUser.getNoKtp());

        // The null check comes first because getAlumni may return null here. Anything other than
        // "1", including null, selects No.
        if (mUser.getAlumni() != null && mUser.getAlumni().equals("1"))
            rbYes.setChecked(true);
        else
            rbNo.setChecked(true);

    }

    /**
     * Loads one image URI into two views, a small avatar and a blurred banner. Each has its own
     * Fresco request, so they decode at different sizes.
     */
    private void setProfileImage(Uri uri) {
        // Asks Fresco to decode the avatar at about 150 by 150 pixels rather than at full size.
        // Passing the old controller lets the view reuse it when swapping images.
        ImageRequest requestProfile = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(150, 150))
                .build();

        DraweeController controllerProfile = Fresco.newDraweeControllerBuilder()
                .setOldController(ivAvatar.getController())
                .setImageRequest(requestProfile)
                .build();

        ivAvatar.setController(controllerProfile);

        // A blur radius of 10 is applied to the banner bitmap after it is decoded at about 480 by
        // 280.
        Postprocessor processor = new BlurPostprocessor(this, 10);

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(480, 280))
                .setPostprocessor(processor)
                .build();

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(blurProfilePic.getController())
                .setImageRequest(request)
                .build();

        blurProfilePic.setController(controller);
    }

    /**
     * Three request codes arrive here. Camera capture leads to the cropper. A gallery pick leads
     * to the permission check and then the cropper. The crop result starts encoding and upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Without an output URI, the camera app returns only a small thumbnail bitmap in
                // the "data" extra, so that thumbnail is what gets cropped and uploaded.
                mImageBitmap = (Bitmap)data.getExtras().get("data");
                handleTakePicture();

            } else if (resultCode == RESULT_CANCELED) {

                // user cancelled Image capture
                Toast.makeText(getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT).show();

            } else {
                // failed to capture image
                Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();

            }
        }

        else if (requestCode == PICK_IMAGE_REQUEST) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                // The URI is not cropped directly, because handleChoosePicture first checks read
                // storage permission.
                handleChoosePicture(uri);

            } else if (resultCode == RESULT_CANCELED) {

                // user cancelled image picking
                Toast.makeText(getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT).show();

            } else {
                // failed to pick image
                Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();

            }
        }

        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) { // call from cropper callback
            // Read before checking the result code because both the success and the error branches
            // use it.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                setProfileImage(resultUri);
                // Saved as a file path because the encode task decodes the cropped image from disk
                // rather than through the URI.
                mCurrentPhotoPath = resultUri.getPath();
                customAvatar.setVisibility(View.GONE);
                ivAvatar.setVisibility(View.VISIBLE);

                // encoding bitmap
                EncodeTakePictureResource encodeTask = new EncodeTakePictureResource();
                // Decoding, compression and Base64 run off the UI thread, and the upload starts
                // from the task's onPostExecute.
                encodeTask.execute();

            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // Shows the cropper's own exception text. Other result codes, such as a cancel, do
                // nothing.
                Exception error = result.getError();
                Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true without inflating any menu, so this activity adds no option items of its own.
     * The app bar home button still reaches onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_submit:
                // Returns false and skips the super call when validation fails, leaving the error
                // shown on the field.
                if (!isValidBioData()) return false;

                sendUpdateBiodata();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void captureImage() {
        // Called only after camera permission is granted, either directly or from the permission
        // callback.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(takePictureIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    private void selectImage() {
        Intent intent = new Intent();
        // Any image MIME type is accepted, and the chooser lets the user pick which app provides
        // it.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    private void handleTakePicture() {

        try {

            // The thumbnail is written to a temp file because the cropper is started with a file
            // URI, not a bitmap.
            File f = FileUtils.getImageTempFile(this);
            FileOutputStream fos = new FileOutputStream(f);

            // PNG is lossless, so the quality argument of 50 has no effect on the output.
            mImageBitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
            mCurrentPhotoPath = f.getAbsolutePath();

            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.alert_image_capture_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The cropper starts only once the write above succeeded.
        CropImage.activity(Uri.parse("file://" + mCurrentPhotoPath))
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);

    }

    /**
     * Runs for gallery picks only. With permission already granted it crops at once; otherwise the
     * crop waits for onRequestPermissionsResult.
     */
    private void handleChoosePicture(Uri uri) {

        mUri = uri;

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // denied before: asked again, and a second denial closes the screen
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        } else {
            Log.d(TAG,"Pick URI : " + mUri);
            CropImage.activity(mUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this);
        }

    }

    /**
     * Mirrors the storage flow for the camera. Both branches make the same request, and a grant
     * later calls captureImage from the permission callback.
     */
    private void handleImageCapture() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.CAMERA)) {
                // denied before: asked again
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CAMERA},
                        PERMISSIONS_REQUEST_CAMERA_CAPTURE);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CAMERA},
                        PERMISSIONS_REQUEST_CAMERA_CAPTURE);
            }
        } else {
            captureImage();
        }

    }

    /**
     * Checks fields in form order with an else-if chain, so at most one field gets an error and
     * focus per call. Text is trimmed first, so spaces alone count as empty. The literal "null" is
     * rejected for name, address and KTP because onCreate treats that value as missing and would
     * show the field blank next time.
     */
    private boolean isValidBioData() {
        // reset errors
        etName.setError(null);
        etEmail.setError(null);
        etAddress.setError(null);
        etNoKtp.setError(null);

        boolean cancel = false;

        if (TextUtils.isEmpty(etName.getText().toString().trim())) {
            etName.setError("Name is empty");
            etName.requestFocus();
            cancel = true;
        }
        else if (etName.getText().toString().trim().equals("null")) {
            etName.setError("Choose another name.");
            etName.requestFocus();
            cancel = true;
        }
        else if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {
            etEmail.setError("Email is empty");
            etEmail.requestFocus();
            cancel = true;
        }
        else if (!StringUtils.isEmailValid(etEmail.getText().toString().trim())) {
            etEmail.setError(getString(R.string.invalid_email_error));
            etEmail.requestFocus();
            cancel = true;
        }
        else if (TextUtils.isEmpty(etAddress.getText().toString().trim())) {
            etAddress.setError("Address is empty");
            etAddress.requestFocus();
            cancel = true;
        }
        else if (etAddress.getText().toString().trim().equals("null")) {
            etAddress.setError("Choose another value");
            etAddress.requestFocus();
            cancel = true;
        }
        else if (TextUtils.isEmpty(etNoKtp.getText().toString().trim())) {
            etNoKtp.setError("KTP is empty");
            etNoKtp.requestFocus();
            cancel = true;
        }
        else if (etNoKtp.getText().toString().trim().equals("null")) {
            etNoKtp.setError("Choose another value");
            etNoKtp.requestFocus();
            cancel = true;
        }
        // Any failing branch sets cancel, so true means every field passed.
        return !cancel;
    }

    /**
     * Copies the trimmed form values into fields, then builds a form body and hands it to a
     * background task. The reply is processed in handleResponse.
     */
    private void sendUpdateBiodata() {
        // get update value
        this.name = etName.getText().toString().trim();
        this.email = etEmail.getText().toString().trim();
        this.address = etAddress.getText().toString().trim();
        this.ktp = etNoKtp.getText().toString().trim();
        if (rbYes.isChecked()) this.mAlumni = 1;
        else this.mAlumni = 0;

        // Uri.Builder percent-encodes each value, and pairs are joined with &. For example, a name
        // of "a b" becomes nama=a%20b.
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("api_code", "YOUR_API_CODE")
                .appendQueryParameter("api_proses", String.valueOf(1))
                .appendQueryParameter("api_hp", mUser.getUsername())
                .appendQueryParameter("nama", name)
                .appendQueryParameter("email", email)
                .appendQueryParameter("alamat", address)
                .appendQueryParameter("ktp", ktp)
                .appendQueryParameter("is_alumni", String.valueOf(mAlumni));
        // getEncodedQuery keeps only the query part, giving a body like
        // api_code=...&api_proses=1&api_hp=... with no leading question mark.
        String params = builder.build().getEncodedQuery();
        new SubmitBiodataTask().execute(params);
    }

    /**
     * Reads the form again when the reply arrives, then saves those values only if the JSON status
     * is 1. Any other status leaves stored data unchanged and shows no message.
     */
    private void handleResponse(String response) {
        this.name = etName.getText().toString().trim();
        this.email = etEmail.getText().toString().trim();
        this.address = etAddress.getText().toString().trim();
        this.ktp = etNoKtp.getText().toString().trim();
        if (rbYes.isChecked()) this.mAlumni = 1;
        else this.mAlumni = 0;

        try {
            JSONObject objResponse = new JSONObject(response);
            int status = objResponse.getInt("status");

            if (status == 1) {
                // Fields not set below keep whatever ESQUser.current returns; only the edited
                // fields are overwritten.
                ESQUser newUser = ESQUser.current(this);
                newUser.setName(name);
                newUser.setEmail(email);
                newUser.setAlamat(address);
                newUser.setNoKtp(ktp);
                newUser.setAlumni(String.valueOf(mAlumni));
                ESQAccountManager.updateUserData(this, mUser, newUser);

                Toast.makeText(this, getString(R.string.submit_biodata_succes), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // A reply that is not JSON, or that lacks status, is only logged, and the user sees no
            // message.
            e.printStackTrace();
        }
    }

    /**
     * On status 1, takes the new picture URL from url_foto, stores it through the account manager
     * and reloads both image views from the stored value.
     */
    private void handleUploadResponse(String response) {
        try {
            JSONObject objResponse = new JSONObject(response);
            int status = objResponse.getInt("status");

            if (status == 1) {
                // success
                String avatar = objResponse.getString("url_foto");

                // create new user object

                if (mUser == null)
                    mUser = ESQUser.current(this);

                // A second user object carries the new avatar, while mUser stays as the old one
                // for the update call.
                ESQUser newUser = ESQUser.current(this);
                newUser.setAvatar(avatar);

                ESQAccountManager.updateUserData(this, mUser, newUser);

                // Refreshed after the update so later changes compare against the user that now
                // holds the new avatar.
                mUser = ESQUser.current(this);
                setProfileImage(Uri.parse(mUser.getAvatar()));
                customAvatar.setVisibility(View.GONE);
                ivAvatar.setVisibility(View.VISIBLE);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes the popup choice. The camera path checks permission first. The gallery path opens the
     * chooser at once and checks storage permission only after a picture is picked.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.take_a_photo:
                handleImageCapture();
                break;

            case R.id.choose_from_gallery:
                selectImage();
                break;

            default:
                break;
        }
        // Returning false reports the click as not handled by this listener.
        return false;
    }

    /**
     * Builds a text avatar from the first one or two characters of the name. For a name starting
     * "Ab", the views show "A" and "b".
     */
    private void getDefaultAvatar() {
        TextView txtFirst = (TextView)findViewById(R.id.txtAvatarFirst);
        TextView txtSecond = (TextView)findViewById(R.id.txtAvatarSecond);


        txtFirst.setText(mUser.getName().substring(0, 1));
        // Guards the second letter so that a one-letter name leaves the second view unchanged.
        if (mUser.getName().length() >= 2)
            txtSecond.setText(mUser.getName().substring(1, 2));

        customAvatar.setVisibility(View.VISIBLE);
        ivAvatar.setVisibility(View.GONE);
    }

    /**
     * The storage code (100) and the camera code (300) tell the two permission requests apart.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // A grant crops the URI that handleChoosePicture saved in mUri.
            case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, crop the picked image

                    Log.d(TAG,"Pick URI : " + mUri);

                    CropImage.activity(mUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);

                } else {

                    // permission denied, leave the screen

                    Toast.makeText(this,
                            "Unable to update photo, you don't have any permission",
                            Toast.LENGTH_LONG).show();

                    finish();
                }
                break;
            }

            // A camera grant opens the camera. A denial does nothing, so the user stays on the
            // form.
            case PERMISSIONS_REQUEST_CAMERA_CAPTURE: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    captureImage();
                }
            }
        }
    }

    /**
     * Sends the Base64 image as the foto parameter. getEncodedQuery percent-encodes it, so the
     * line breaks and the +, / and = characters from Base64 each grow to three characters.
     */
    private void uploadImage(String encodeImage) {
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("api_code", "YOUR_API_CODE")
                .appendQueryParameter("api_proses", String.valueOf(1))
                .appendQueryParameter("api_hp", mUser.getUsername())
                .appendQueryParameter("foto", encodeImage);
        String params = builder.build().getEncodedQuery();
        new UploadImageTask().execute(params);
    }

    /**
     * Posts the biodata body off the UI thread and shows the full-screen loading layout for the
     * whole request.
     */
    private class SubmitBiodataTask extends AsyncTask<String, Boolean, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            llLoadingProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Only the first string is used, and sendUpdateBiodata passes exactly one.
            String params = strings[0];
            return HttpsPostRequest.getInstance().post("https://service.example/user/update_biodata",
                    params);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null body from the POST helper is treated as failure. Any non-null text goes to
            // the JSON handler, which decides success by status.
            if (s != null) {
                handleResponse(s);
            }
            else {
                Toast.makeText(Profile.this, "Update biodata failed", Toast.LENGTH_LONG).show();
            }
            // Hidden after either outcome so the form becomes usable again.
            llLoadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the encoded picture. Unlike the biodata task it shows no progress itself, because the
     * encode task already made pbProfilePict visible.
     */
    private class UploadImageTask extends AsyncTask<String, Boolean, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String params = strings[0];
            return HttpsPostRequest.getInstance().post("https://service.example/user/profile_foto",
                    params);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                handleUploadResponse(s);
                // The plain background is hidden whenever a reply arrives, even if its status is
                // not 1.
                findViewById(R.id.bgProfilePic).setVisibility(View.GONE);
            }
            else {
                Toast.makeText(Profile.this, "Update profile picture failed", Toast.LENGTH_LONG).show();
            }
            // Ends the progress that EncodeTakePictureResource started, so the spinner covers both
            // encoding and upload.
            findViewById(R.id.pbProfilePict).setVisibility(View.GONE);
        }
    }

    /**
     * Runs after a successful crop. It decodes mCurrentPhotoPath, compresses the bitmap to JPEG
     * and stores the Base64 text in encodeImageString for the upload.
     */
    private class EncodeTakePictureResource extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution; a value of 2 would halve each side.
            options.inSampleSize = 1;
            mImageBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, options);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG at quality 50 shrinks the upload, and unlike the PNG write above, the quality
            // value matters here.
            mImageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] byte_arr = stream.toByteArray();
            // Base64.DEFAULT adds a line break every 76 characters. Output grows
            // by about 4/3. For example, a 30,000-byte JPEG becomes 40,000 characters plus about
            // 526 line breaks, and then it is percent-encoded again as a query parameter.
            encodeImageString = Base64.encodeToString(byte_arr, Base64.DEFAULT);

            // Returns true once encoding finishes, and onPostExecute ignores the value.
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.pbProfilePict).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // AsyncTask makes the string set in doInBackground visible here on the UI thread, so
            // the upload sends the freshly encoded image.
            uploadImage(encodeImageString);
        }
    }
}
