/*
 * A confirmation dialog whose OK and Cancel buttons share one click handler. Only OK calls back,
 * through the one callback the dialog holds.
 */
package esq165.co.id.addons.esqpremium.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import esq165.co.id.R;

/**
 * Asks before a downloaded video is deleted. OK forwards to the interface set through
 * setRemoveLocalVideoInterface; both buttons close the dialog.
 */
public class ESQRemoveVideoDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = ESQRemoveVideoDialog.class.getSimpleName();
    /**
     * Set by the caller after construction and not kept in the arguments. A dialog the system
     * recreates has none, so OK then only closes it.
     */
    private RemoveLocalVideoInterface mRemoveLocalVideoInterface;

    public void setRemoveLocalVideoInterface(RemoveLocalVideoInterface callback) {
        mRemoveLocalVideoInterface = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.esq_remove_video_dialog, container, false);
        Button btnOk = (Button) view.findViewById(R.id.btnOk);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Without a callback, OK behaves like Cancel.
        if (v.getId() == R.id.btnOk && mRemoveLocalVideoInterface != null) {
            mRemoveLocalVideoInterface.onSubmitOk();
        }
        // Runs for both buttons, after any callback has returned, so the callback runs while the
        // dialog is still shown.
        getDialog().dismiss();
    }

    public interface RemoveLocalVideoInterface {
        void onSubmitOk();
    }
}
