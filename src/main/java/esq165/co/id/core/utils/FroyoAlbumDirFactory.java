/*
 * Places each named album as a subfolder of the shared public Pictures directory on external
 * storage, without creating it.
 */
package esq165.co.id.core.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }
}
