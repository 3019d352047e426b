/*
 * Names files inside the app's private files directory for downloads, per-user cached URLs and new
 * PNG images, and checks whether a file there exists. These methods only build File paths and
 * never create files. getDateBefore separately returns the time one day back.
 */
package esq165.co.id.core.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import esq165.co.id.core.ESQUser;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FileUtils
{
    public static final String TAG = FileUtils.class.getSimpleName();
    private static final String IMG_FILE_PREFIX = "IMG_";
    private static final String PNG_FILE_SUFFIX = ".png";
    private static final String JPEG_FILE_SUFFIX = ".jpeg";

    public static File getTempFile(Context context, String url) {
        // With user value u and a URL ending in /pics/a.png, the name is u_a.png, which keeps
        // same-named files from different users apart.
        String fileName = ESQUser.current(context) + "_" + Uri.parse(url).getLastPathSegment();
        File file = new File(context.getFilesDir(), fileName);
        Log.d(TAG, context.getFilesDir().toString() + "/"  + fileName);
        return file;
    }

    public static File getFileDownloadDestination(Context context, String filename) {
        return new File(context.getFilesDir(), filename);
    }

    public static File getImageTempFile(Context context) throws IOException {
        /*
         * Create an image file name
         */
        String fileName = genImageFilename();
        File file = new File(context.getFilesDir(), fileName);
        Log.d(TAG, context.getFilesDir().toString() + "/"  + fileName);
        return file;
    }

    private static String genImageFilename() throws IOException {
        String timeStamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = IMG_FILE_PREFIX + timeStamp;
        return imageFileName + PNG_FILE_SUFFIX;
    }

    public static boolean isFileExist(Context context, String fileName) {
        String path = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        Log.d(TAG, "File location :" + path);
        File file = new File(path);
        return file.exists();
    }

    public static long getDateBefore() {
        Calendar calendar = Calendar.getInstance();
        // The day is subtracted in the default time zone, so across a daylight-saving change the
        // gap is not exactly 24 hours.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return calendar.getTimeInMillis();
    }
}
