package esq165.co.id;

import android.content.Context;

import esq165.co.id.wrapper.ESQWrapper;

/**
 * The app's handle on its server. Every endpoint is a full address (see ESQConstants), so it
 * keeps no base URL.
 */
public class ESQ extends ESQWrapper<ESQ> {

    private ESQ(Context context) {
        super(context, null);
    }

    public static ESQ createInstance(Context context) {
        return new ESQ(context);
    }
}
