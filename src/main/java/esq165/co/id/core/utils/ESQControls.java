/*
 * Every public setter looks its child up through find and then acts only when the found view is
 * the kind the change needs. Text and input type need a TextView, images an ImageView and progress
 * a ProgressBar, while visibility and enabling apply to any view. A child of another kind is
 * passed over with no error, just as a missing one is. The methods keep no state, so they may be
 * called in any order.
 */
package esq165.co.id.core.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Sets a child view's text, visibility, image, progress or state by its id under a root view.
 * A null root or a missing child is skipped, so callers may run before their view exists.
 */
public class ESQControls {

    /**
     * A null root gives null here, and each caller's null or instanceof test then turns that into
     * doing nothing.
     */
    private static View find(View root, int id) {
        return (root == null) ? null : root.findViewById(id);
    }

    public static void setText(View root, int id, CharSequence text) {
        View view = find(root, id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public static void setGone(View root, int id) {
        setVisibility(root, id, View.GONE);
    }

    public static void setVisible(View root, int id) {
        setVisibility(root, id, View.VISIBLE);
    }

    public static void setInvisible(View root, int id) {
        setVisibility(root, id, View.INVISIBLE);
    }

    private static void setVisibility(View root, int id, int visibility) {
        View view = find(root, id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setImage(View root, int id, int drawableRes) {
        View view = find(root, id);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(drawableRes);
        }
    }

    public static void setProgress(View root, int id, int progress) {
        View view = find(root, id);
        if (view instanceof ProgressBar) {
            ((ProgressBar) view).setProgress(progress);
        }
    }

    /**
     * Both flags change together, so passing false leaves the view neither enabled nor clickable,
     * and passing true restores both.
     */
    public static void setEnableDisableButton(View root, int id, boolean enabled) {
        View view = find(root, id);
        if (view != null) {
            view.setEnabled(enabled);
            view.setClickable(enabled);
        }
    }

    public static void setInputType(View root, int id, int inputType) {
        View view = find(root, id);
        if (view instanceof TextView) {
            ((TextView) view).setInputType(inputType);
        }
    }
}
