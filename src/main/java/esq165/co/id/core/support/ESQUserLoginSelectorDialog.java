package esq165.co.id.core.support;

import android.support.v4.app.DialogFragment;

import esq165.co.id.core.ESQUser;

/**
 * Dialog for choosing one of the stored user accounts. Its host gets the choice through
 * IUserLoginSelectListener.
 */
public class ESQUserLoginSelectorDialog extends DialogFragment
{
    public interface IUserLoginSelectListener {
        void onUserSelected(ESQUser user);

        void onCancelSelect();

        void onRequestAccountSelect();

        void onNewAccountRequest();
    }
}
