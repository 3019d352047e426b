/*
 * Single-method callback for back presses that returns a boolean to its caller.
 */
package esq165.co.id.core.utils.sys;

public interface IESQOnBackPressListener {

    boolean onBackPressed();
}
