/*
 * Callback for single and double clicks on a list item position.
 */
package esq165.co.id.core.support.list;

import android.view.View;

public interface IOnItemClickListener
{
    void onItemClick(View v, int position);
    void onItemDoubleClick(View v, int position);
}
