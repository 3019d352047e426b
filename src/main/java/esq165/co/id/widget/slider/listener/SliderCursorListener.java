package esq165.co.id.widget.slider.listener;

import android.database.Cursor;

/** Listener on ESQ Slider Cursor */
public interface SliderCursorListener {
    /**
     * Method on Click Promo Event
     *
     * @param cursor {@link Cursor} of Selected Promo
     */
    void onClickPromo(Cursor cursor);
}
