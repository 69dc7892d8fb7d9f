/*
 * Shows a full-screen, title-less dialog that asks the user to turn on the accessibility service
 * and reports the choice to the host activity. The host must implement
 * AccessibilityServiceSettingsListener; onAttach checks this and onDetach drops the reference. The
 * enable button does not act at once: it opens a second confirmation dialog, and only its Accept
 * button calls onAccessibilityServiceOpenClicked, while Decline shows a toast. The cancel button
 * calls onAccessibilityServiceNotNowClicked. Each of these endings then dismisses this fragment.
 */
package telmenix.cornoraroundcorners.dialogs;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.Toast;

import com.design.gummybutton.GummyButton;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import telmenix.cornoraroundcorners.AdsHandler;
import telmenix.cornoraroundcorners.R;
import telmenix.cornoraroundcorners.listeners.AccessibilityServiceSettingsListener;
import telmenix.cornoraroundcorners.utils.AnalyticsUtils;

public class AccessibilityDialogFragment extends DialogFragment {
    /**
     * Host callback, set in onAttach and cleared in onDetach. The click handlers call it without a
     * null check, so they rely on the fragment being attached while its dialog is showing.
     */
    private AccessibilityServiceSettingsListener mListener;

    /**
     * The framework recreates fragments through this constructor, so it must stay public and take
     * no arguments.
     */
    public AccessibilityDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent, so the layout_ attributes of the XML root are not applied; the
        // next step sets MATCH_PARENT explicitly.
        View view = inflater.inflate(R.layout.dialog_accessibility, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        Dialog dialog = new Dialog(getActivity());
        // The no-title feature has to be requested before setContentView, because a window rejects
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        // The window gets a transparent background, so only the layout's own drawing shows. It is
        // also stretched to fill the screen instead of keeping the default dialog size.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // setStatusBarColor exists only from API 21. The color is only drawn when
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so the flag is added first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                dialog.getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            }
        }

        GummyButton enableAccessibilityButton = view.findViewById(R.id.enable_accessibility_button);
        enableAccessibilityButton.setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent event) {
                // The confirmation dialog cannot be cancelled, so the user must pick Accept or
                // Decline to leave it.
                new LovelyStandardDialog(getActivity(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                        .setTopColorRes(R.color.colorPrimary)
                        .setButtonsColorRes(R.color.colorPrimary)
                        .setIcon(R.drawable.ic_info_outline)
                        .setTitle("Grant Permission?")
                        .setCancelable(false)
                        .setMessage(R.string.notify_permission_accessibility)
                        .setPositiveButton("Accept", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The host is notified before dismiss, because dismissal leads to
                                // this fragment's removal and to onDetach clearing mListener.
                                mListener.onAccessibilityServiceOpenClicked();
                                dismiss();
                            }
                        })
                        .setNegativeButton("Decline", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Decline tells the host nothing. It only shows a short toast and
                                // closes this dialog.
                                Toast.makeText(AdsHandler.adsHandler, "Permission not granted!", Toast.LENGTH_SHORT).show();

                                dismiss();
                            }
                        })
                        .show();
            }
        });

        GummyButton cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent event) {
                // Unlike Decline, this choice is reported to the host before the dialog closes.
                mListener.onAccessibilityServiceNotNowClicked();
                dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A screen view is sent on every resume. It is named by the runtime class, so a subclass
        // would report under its own name.
        AnalyticsUtils.getInstance().sendScreen(getClass().getSimpleName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws a RuntimeException during attachment if the host does not implement the listener,
        // so the click handlers never run with an unset listener while attached.
        if (context instanceof AccessibilityServiceSettingsListener) {
            mListener = (AccessibilityServiceSettingsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached fragment keeps no reference to the activity.
        mListener = null;
    }
}
