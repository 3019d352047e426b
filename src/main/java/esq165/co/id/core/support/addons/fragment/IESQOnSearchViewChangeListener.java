/*
 * Callback contract for search view events: text changes, which return a boolean, and closing.
 */
package esq165.co.id.core.support.addons.fragment;

public interface IESQOnSearchViewChangeListener
{
    String TAG = IESQOnSearchViewChangeListener.class.getSimpleName();

    boolean onSearchViewTextChange(String newText);
    void onSearchViewClose();
}
