package esq165.co.id.addons.esqpremium.utils;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/**
 * JavaScript bridge that lets a web page close its hosting activity
 */
public class WebAppInterface {
    Context mContext;
    AppCompatActivity mActivity;

    /**
     * The activity passed in is the one finished when the page calls closeActivity. The context
     * only backs the toast.
     */
    public WebAppInterface(Context c, AppCompatActivity a) {
        mContext = c;
        mActivity = a;
    }

    /**
     * Show a toast and finish the activity, called from the web page
     */
    @JavascriptInterface
    public void closeActivity() {
        Toast.makeText(mContext, "Application finish", Toast.LENGTH_LONG).show();
        mActivity.finish();
    }
}
