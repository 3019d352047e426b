/*
 * Shows a dialog after a video ends that offers replay, next video or cancel, and reports the
 * choice through an optional callback. The host must put a "title" string in the fragment
 * arguments before the view is created, and may register a listener with
 * setOnDialogFinishedListener. Each button click then calls at most one listener method and always
 * dismisses the dialog.
 */
package esq165.co.id.addons.esqpremium.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import esq165.co.id.R;
import esq165.co.id.core.utils.ESQControls;

public class ESQVideoFinishedDialog extends DialogFragment implements View.OnClickListener{
    public static final String TAG = ESQVideoFinishedDialog.class.getSimpleName();
    /**
     * Optional; when it is null, the replay and next buttons only close the dialog.
     */
    private DialogPlayVideoFinishedListerner listener;

    public void setOnDialogFinishedListener(DialogPlayVideoFinishedListerner callbacks){
        this.listener = callbacks;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.esq_video_finished_dialog, container, false);
        // getArguments() must be non-null here, so the dialog has to be created with an arguments
        // bundle.
        String title = getArguments().getString("title");
        ESQControls.setText(view, R.id.tvDialogFinished,  title);

        Button btnReplay = (Button) view.findViewById(R.id.btnReplay);
        Button btnNextVideo = (Button) view.findViewById(R.id.btnNextVideo);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

        btnReplay.setOnClickListener(this);
        btnNextVideo.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The cancel button matches no case and falls through to the dismiss below.
        switch (v.getId()){
            case R.id.btnReplay:
                if (listener!=null){
                    listener.onReplayCommand();
                }
                break;
            case R.id.btnNextVideo:
                if (listener!=null){
                    listener.onPlayNextVideoCommand();
                }
        }

        getDialog().dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public interface DialogPlayVideoFinishedListerner{
        void onReplayCommand();
        void onPlayNextVideoCommand();
    }
}
