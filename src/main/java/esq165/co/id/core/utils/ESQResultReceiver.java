package esq165.co.id.core.utils;

import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Receives a service's results on the handler's thread; subclasses override onReceiveResult.
 */
public class ESQResultReceiver extends ResultReceiver {

    public ESQResultReceiver(Handler handler) {
        super(handler);
    }
}
