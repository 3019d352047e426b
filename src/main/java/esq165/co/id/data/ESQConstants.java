/*
 * Holds shared constants: endpoint URLs that all sit on one host, the list of selectable video
 * resolution labels, a success status code, the database version number and a notification id.
 */
package esq165.co.id.data;

import java.util.Arrays;
import java.util.List;

public class ESQConstants {

    public static final String MERCHANT_BASE_URL = "https://premium.app.example/order";
    public static final String URL_ESQ_LOGIN = "https://premium.app.example/user/login";
    public static final String URL_ESQ_RESET_PASSWORD = "https://premium.app.example/user/request";
    public static final String SET_VIEWED_VIDEO_URL = "https://premium.app.example/resource/set_viewed_user";
    public static final String GET_VIDEO_URL = "https://premium.app.example/resource/vids/get_size";
    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws UnsupportedOperationException
     * while set can still replace an element; the final modifier fixes only the reference, not the
     * contents, whose labels run from lowest to highest resolution.
     */
    public static final List<String> VIDEO_RESOLUTIONS = Arrays.asList("240p", "360p", "480p", "720p");
    public static final String ESQ_UPDATE_BIO_URL = "https://premium.app.example/user/update_biodata";
    public static final String ESQ_GET_ORDER_NUMBER = "https://premium.app.example/order/addnew";
    public static final String ESQ_UPLOAD_AVATAR = "https://premium.app.example/user/profile_foto";
    public static final String ESQ_SEND_TRANSACTION_RECEIPT = "https://premium.app.example/order/upload_foto_bukti_pembayaran";
    public static final String ESQ_SEND_EMAIL_REFFERAL = "https://premium.app.example/person/ref/kirim_email";
    public static final String ESQ_SEND_FIREBASE_TOKEN = "https://premium.app.example/user/input";
    public static final String ESQ_SEND_FEEDBACK = "https://premium.app.example/feedback/input";
    public static final String REGISTER_URL = "https://premium.app.example/user/register";
    public static final int STATUS_OK = 1;
    public static final int DATABASE_VERSION = 6;
    public static final int NOTIFICATION_ID = 3004;
}
