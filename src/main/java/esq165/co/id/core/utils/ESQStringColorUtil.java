/*
 * Picks a tile color for a string by its first uppercased character, using the letter_tile_colors
 * resource array.
 */
package esq165.co.id.core.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import esq165.co.id.R;

import java.util.Locale;

public class ESQStringColorUtil
{
    public static final String TAG = ESQStringColorUtil.class.getSimpleName();

    // generate tile color from String
    public static int getStringColor(Context context, String content) {
        TypedArray colors = context.getResources().obtainTypedArray(R.array.letter_tile_colors);
        final int MAX_COLORS = colors.length();
        int firstCharAsc = content.toUpperCase(Locale.getDefault()).charAt(0);
        // For example, 'bob' gives 'B' (66), and with 8 colors the index is 66 % 8 = 2.
        int index = firstCharAsc % MAX_COLORS;
        if (index > MAX_COLORS - 1) {
            index = index / 2;
        }
        int color = colors.getColor(index, Color.WHITE);
        // Recycling comes after the read, since a recycled TypedArray must not be used.
        colors.recycle();
        return color;
    }
}
