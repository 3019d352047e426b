/*
 * A dialog with a single OK button that closes it and reports nothing back.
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
 * Shown when the last video of a course has been watched to its end. OK closes it.
 */
public class ESQCompleteTrainingDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = ESQCompleteTrainingDialog.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.esq_complete_training_dialog, container, false);
        Button btnOk = (Button) view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Every click closes the dialog, because OK is the only view given this listener.
        getDialog().dismiss();
    }
}
