/*
 * Onboarding step with an open button and a not-now button, each forwarded to the hosting
 * Activity's AccessibilityServiceSettingsListener; the fragment keeps no record of the choice
 * itself.
 */
package telmenix.cornoraroundcorners.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.design.gummybutton.GummyButton;

import telmenix.cornoraroundcorners.R;
import telmenix.cornoraroundcorners.listeners.AccessibilityServiceSettingsListener;

public class OnboardingAccessibilityServiceFragment extends Fragment {
    private AccessibilityServiceSettingsListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_onboarding_accessibility_service, container, false);
        ((GummyButton) root.findViewById(R.id.open_button)).setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent event) {
                mListener.onAccessibilityServiceOpenClicked();
            }
        });
        ((GummyButton) root.findViewById(R.id.not_now_button)).setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent event) {
                mListener.onAccessibilityServiceNotNowClicked();
            }
        });
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast at attach time makes a host without the interface fail here rather than on the
        // first click.
        mListener = (AccessibilityServiceSettingsListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached Activity.
        mListener = null;
    }
}
