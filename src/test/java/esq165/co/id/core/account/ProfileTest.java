/*
 * Exercises the Profile activity for a newly registered user in each test. setUp registers a fresh
 * account through TestAccounts and then builds Profile. serverUser parses StubServer.state() as
 * JSON and finds this user's record by hp, so the tests can check what the server stored. The
 * tests drive the biodata form, the gallery and camera menu items with their permission requests,
 * and the gallery-to-crop-to-upload chain. Activity results are fed back by hand through
 * ShadowActivity. NATIVE graphics mode lets bitmaps be really encoded, decoded and cropped.
 */
package esq165.co.id.core.account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import esq165.co.id.R;
import esq165.co.id.TestAccounts;
import esq165.co.id.core.ESQUser;
import stubs.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import static esq165.co.id.TestAccounts.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile's biodata and avatar saved on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ESQUser user;
    private Profile profile;

    @Before
    public void setUp() {
        // "0857" followed by nanoTime modulo 100,000,000 gives a number not registered earlier in
        // the run.
        String hp = "0857" + System.nanoTime() % 100_000_000;  // a new user, so the catalogue stays as it is
        user = TestAccounts.register(context, "Ani", hp, "ani" + hp + "@contoh.id", "rahasia1");
        // Profile is built after registration, so it opens with this user's fields.
        profile = Robolectric.buildActivity(Profile.class).setup().get();
    }


    private JSONObject serverUser() throws Exception {
        // The users array is scanned in order for a matching hp, and the method throws
        // AssertionError if there is none.
        JSONArray users = new JSONObject(StubServer.state()).getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (user.getUsername().equals(users.getJSONObject(i).getString("hp"))) return users.getJSONObject(i);
        }
        throw new AssertionError("user not on the stand-in");
    }

    @Test
    public void biodataIsSavedAndAnInvalidEmailRefused() throws Exception {
        ((EditText) profile.findViewById(R.id.name)).setText("Ani Baru");
        ((EditText) profile.findViewById(R.id.alamat)).setText("Jl. Melati 5");
        ((EditText) profile.findViewById(R.id.ktp)).setText("3201010101");
        EditText email = profile.findViewById(R.id.email);
        String oldEmail = email.getText().toString();
        // An address with no dot after the at-sign is refused locally.
        email.setText("ani@contoh");
        profile.findViewById(R.id.btnSubmit).performClick();
        assertEquals(profile.getString(R.string.invalid_email_error), email.getError().toString());
        // Because the save was refused, the server still holds the registered name.
        assertEquals(user.getName(), serverUser().getString("nama"));

        email.setText(oldEmail);
        // Choosing rbYes is what stores is_alumni as "1".
        profile.findViewById(R.id.rbYes).performClick();
        profile.findViewById(R.id.btnSubmit).performClick();
        // Waits for the success toast; after it, both the server record and the local ESQUser
        // carry the new name.
        waitUntil(() -> profile.getString(R.string.submit_biodata_succes).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = serverUser();
        assertEquals("Ani Baru", saved.getString("nama"));
        assertEquals("Jl. Melati 5", saved.getString("alamat"));
        assertEquals("1", saved.getString("is_alumni"));
        assertEquals("Ani Baru", ESQUser.current(context).getName());
    }

    @Test
    public void permissionsDeniedBeforeAreAskedForAgain() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Both permissions are denied with a rationale, as for a user who refused before.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        for (String permission : permissions) {
            shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        ShadowActivity shadow = shadowOf(profile);
        profile.onMenuItemClick(new RoboMenuItem(R.id.choose_from_gallery));
        // Feeding back a picked content uri is what leads to the storage permission request.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals(permissions[0], shadow.getLastRequestedPermission().requestedPermissions[0]);

        // The camera item asks for CAMERA as its first requested permission.
        profile.onMenuItemClick(new RoboMenuItem(R.id.take_a_photo));
        assertEquals(permissions[1], shadow.getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void pickedPictureIsCroppedToASquareAndUploaded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(context.getFilesDir(), "pick.png");
        // A 60x30 bitmap is saved as PNG so the cropper's output size can be measured exactly.
        Bitmap wide = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        profile.onMenuItemClick(new RoboMenuItem(R.id.choose_from_gallery));
        ShadowActivity shadow = shadowOf(profile);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // A picked file leads Profile to start CropImageActivity for a result.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());

        // Only create is run, and by then the cropper has already set its result.
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(CropImageActivity.class, crop).create().get());
        assertEquals(Activity.RESULT_OK, cropper.getResultCode());
        Bitmap square = BitmapFactory.decodeFile(
                CropImage.getActivityResult(cropper.getResultIntent()).getUri().getPath());
        // The 60x30 picture comes back 30x30, a square the size of its shorter side.
        assertEquals(30, square.getWidth());
        assertEquals(30, square.getHeight());

        // The crop result is passed back to Profile, and the test waits until the user's avatar
        // points under the server's avatar path and the record holds a positive foto id.
        shadow.receiveResult(crop, cropper.getResultCode(), cropper.getResultIntent());
        waitUntil(() -> ESQUser.current(context).getAvatar().startsWith("https://service.example/files/avatar/"));
        assertTrue(serverUser().getInt("foto") > 0);
    }
}
