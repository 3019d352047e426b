/*
 * A confirmation dialog whose OK and Cancel buttons share one click handler. Only OK calls back,
 * through the single callback the dialog holds.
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
 * Asks whether to put the package into the shopping chart and open it. OK forwards to the
 * interface set through setAddToChartInterface; both buttons close the dialog.
 */
public class ESQAddToChartDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = ESQAddToChartDialog.class.getSimpleName();
    /**
     * Set by the caller after construction and not stored in the arguments. A dialog the system
     * recreates therefore has none, and OK then only closes it.
     */
    private AddToChartInterface mAddToChartInterface;

    public void setAddToChartInterface(AddToChartInterface callback) {
        mAddToChartInterface = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.esq_add_to_chart_dialog, container, false);
        Button btnOk = (Button) view.findViewById(R.id.btnOk);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The null check lets OK just close the dialog when no callback was set.
        if (v.getId() == R.id.btnOk && mAddToChartInterface != null) {
            mAddToChartInterface.onSubmitOk();
        }
        // Reached for both buttons, and only after the callback has returned, so the dialog is
        // still showing while the callback runs.
        getDialog().dismiss();
    }

    public interface AddToChartInterface {
        void onSubmitOk();
    }
}
