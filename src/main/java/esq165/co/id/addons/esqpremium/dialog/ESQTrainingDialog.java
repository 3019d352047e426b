/*
 * Builds its radio choices at runtime from ESQConstants.VIDEO_RESOLUTIONS and preselects the
 * first. On Download, it maps the checked id back to a list index, strips "p" to get the digits,
 * and joins the current user, the "resource_id" argument and those digits. Cancel, or Download
 * with no listener set, only closes the dialog.
 */
package esq165.co.id.addons.esqpremium.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import esq165.co.id.R;
import esq165.co.id.core.ESQUser;
import esq165.co.id.data.ESQConstants;

/**
 * Asks in which resolution a video is downloaded (argument "resource_id"). Download hands the
 * destination file name, "<user>_<resource id>_<resolution>", and the resolution digits to the
 * listener set through setDownloadListener; both buttons close the dialog.
 */
public class ESQTrainingDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = ESQTrainingDialog.class.getSimpleName();
    private DownloadListener mDownloadListener;
    /**
     * Kept from onCreateView so onClick can read which choice is checked.
     */
    private RadioGroup rgResolution;

    public void setDownloadListener(DownloadListener listener) {
        mDownloadListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.esq_training_dialog, container, false);
        rgResolution = (RadioGroup) view.findViewById(R.id.rgResolution);
        // One choice per resolution; the view id is its index + 1
        for (int i = 0; i < ESQConstants.VIDEO_RESOLUTIONS.size(); i++) {
            RadioButton rbResolution = new RadioButton(getContext());
            // The id encodes the list position, so onClick recovers the index by subtracting 1.
            // For example, the third entry gets id 3 and maps back to index 2.
            rbResolution.setId(i + 1);
            rbResolution.setText(ESQConstants.VIDEO_RESOLUTIONS.get(i));
            rgResolution.addView(rbResolution);
        }
        // Id 1 is the first resolution. Radio buttons in a group cannot be unchecked by the user,
        // so a choice stays selected when Download is pressed.
        rgResolution.check(1);

        Button btnDownload = (Button) view.findViewById(R.id.btnDownload);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnDownload.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDownload && mDownloadListener != null) {
            // If the second entry were "480p", its id is 2, the index is 1, and selected is
            // "480p".
            String selected = ESQConstants.VIDEO_RESOLUTIONS.get(rgResolution.getCheckedRadioButtonId() - 1);
            // Removes every "p", so "480p" becomes "480". That value is both passed to the
            // listener and put into the file name.
            String resolution = selected.replace("p", "");
            // Read only on Download. The dialog must have been given arguments holding
            // "resource_id" before it is shown.
            int resourceId = getArguments().getInt("resource_id");
            // With resource id 12 and resolution "480", the name is the current user's string form
            // followed by "_12_480".
            String destination = ESQUser.current(getActivity()) + "_" + resourceId + "_" + resolution;
            mDownloadListener.onStartDownloadCommand(destination, resolution);
        }
        getDialog().dismiss();
    }

    public interface DownloadListener {
        void onStartDownloadCommand(String destination, String resolution);
    }
}
