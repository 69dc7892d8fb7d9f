/*
 * Shows a full-screen dialog saying that rounded corners were switched on or off. The image and
 * body text are chosen from a boolean passed through newInstance. The flag travels in the
 * fragment's arguments Bundle, so it survives recreation, and missing arguments read as off. The
 * only button just dismisses. However the dialog ends, onDismiss tells the host through
 * OnFragmentInteractionListener, which the host must implement. The dialog also dismisses itself
 * in onPause, so leaving the screen closes it.
 */
package telmenix.cornoraroundcorners.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.design.gummybutton.GummyButton;

import telmenix.cornoraroundcorners.R;
import telmenix.cornoraroundcorners.utils.AnalyticsUtils;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link CornersStatusChangeDialog#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CornersStatusChangeDialog extends DialogFragment {
    /**
     * Key under which newInstance stores the enabled flag and onCreateDialog reads it back.
     */
    private static final String CORNERS_STATUS_KEY = "CORNERS_STATUS_KEY";

    /**
     * Host callback, set in onAttach and nulled in onDetach; onDismiss checks it for null for that
     * reason.
     */
    private OnFragmentInteractionListener mListener;

    public CornersStatusChangeDialog() {
        // Required empty public constructor
    }

    /**
     * The flag goes into the arguments instead of a constructor parameter, because the framework
     * recreates fragments with the empty constructor and restores only the arguments. Example:
     * newInstance(true) stores true, which gives the round_corners_on image and the enabled text.
     */
    public static CornersStatusChangeDialog newInstance(boolean areCornersEnabled) {
        Bundle args = new Bundle();
        args.putBoolean(CORNERS_STATUS_KEY, areCornersEnabled);

        CornersStatusChangeDialog fragment = new CornersStatusChangeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent, so the full-size layout params are set by hand on the next
        // line.
        View view = inflater.inflate(R.layout.dialog_corners_status_change, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        Dialog dialog = new Dialog(getActivity());
        // Must come before setContentView, since features cannot be requested once content has
        // been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        // A transparent, screen-filling window lets the inflated layout draw the whole dialog. The
        // status bar color needs API 21 and the system-bar flag set first.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                dialog.getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            }
        }

        ImageView imageView = view.findViewById(R.id.corners_status_image_view);
        TextView bodyTextView = view.findViewById(R.id.corners_status_body_text_view);

        // Defaults to disabled. A fragment created without newInstance, or with arguments lacking
        // the key, therefore shows the off state.
        boolean areCornersEnabled = false;

        Bundle args = getArguments();
        if (args != null && args.containsKey(CORNERS_STATUS_KEY)) {
            areCornersEnabled = args.getBoolean(CORNERS_STATUS_KEY, false);
        }

        // Example: newInstance(false) leaves areCornersEnabled false, which shows
        // round_corners_off with the disabled body text.
        if (areCornersEnabled) {
            imageView.setImageResource(R.drawable.round_corners_on);
            bodyTextView.setText(R.string.dialog_corners_status_changed_body_enabled);
        } else {
            imageView.setImageResource(R.drawable.round_corners_off);
            bodyTextView.setText(R.string.dialog_corners_status_changed_body_disabled);
        }

        GummyButton okButton = view.findViewById(R.id.ok_button);
        okButton.setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent event) {
                // Only closes the dialog; the host is told through onDismiss, which covers this
                // and every other way the dialog ends.
                dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A screen view is sent on each resume, named by the runtime class.
        AnalyticsUtils.getInstance().sendScreen(getClass().getSimpleName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws during attachment if the host lacks the callback interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs whenever the dialog is dismissed: by the OK button, by onPause, or by the user
        // cancelling it. The host hears about the close however it happened.
        super.onDismiss(dialog);

        if (mListener != null) {
            mListener.onCornerStatusChangeDialogDismissed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause means the dialog does not reappear when the activity returns. The
        // dismissal also triggers onDismiss, which notifies the host.
        dismiss();
    }

    /**
     * Implemented by the host activity to learn that this dialog has closed.
     */
    public interface OnFragmentInteractionListener {
        void onCornerStatusChangeDialogDismissed();
    }
}
