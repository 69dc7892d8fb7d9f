/*
 * Wires the main menu's buttons to the hosting Activity. Back goes through
 * OnAppBarBackButtonPressedListener, and general and individual settings go through this class's
 * OnFragmentInteractionListener. The more button opens PrivacyPolicyActivity directly. Both
 * listeners are taken from the Activity in onAttach and dropped in onDetach, so the click handlers
 * rely on the fragment being attached.
 */
package telmenix.cornoraroundcorners.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.design.gummybutton.GummyButton;

import telmenix.cornoraroundcorners.R;
import telmenix.cornoraroundcorners.activities.PrivacyPolicyActivity;
import telmenix.cornoraroundcorners.listeners.OnAppBarBackButtonPressedListener;
import telmenix.cornoraroundcorners.utils.AnalyticsUtils;

/**
 * The main menu: general and individual settings, and the privacy policy behind the app bar's
 * more button.
 */
public class MainMenuFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private OnAppBarBackButtonPressedListener onAppBarBackButtonPressedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_menu, container, false);

        View appBar = root.findViewById(R.id.app_bar);
        ((GummyButton) appBar.findViewById(R.id.app_bar_back_button)).setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent event) {
                onAppBarBackButtonPressedListener.onAppBarBackButtonPressed();
            }
        });
        ((GummyButton) appBar.findViewById(R.id.btnMore)).setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent event) {
                // getContext is the host Activity while the fragment is attached.
                startActivity(new Intent(getContext(), PrivacyPolicyActivity.class));
            }
        });
        ((TextView) appBar.findViewById(R.id.app_bar_title)).setText(R.string.app_name);

        ((GummyButton) root.findViewById(R.id.general_settings_button)).setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent event) {
                mListener.onGeneralSettingsButtonPressed();
            }
        });
        ((GummyButton) root.findViewById(R.id.individual_settings_button)).setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent event) {
                mListener.onIndividualSettingsButtonPressed();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports the screen under the class's simple name each time it resumes.
        AnalyticsUtils.getInstance().sendScreen(getClass().getSimpleName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException at attach time if the Activity lacks either interface.
        mListener = (OnFragmentInteractionListener) context;
        onAppBarBackButtonPressedListener = (OnAppBarBackButtonPressedListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no reference to the detached Activity is kept.
        mListener = null;
        onAppBarBackButtonPressedListener = null;
    }

    /**
     * Implemented by the host Activity; each method is called once per click on its button.
     */
    public interface OnFragmentInteractionListener {
        void onGeneralSettingsButtonPressed();

        void onIndividualSettingsButtonPressed();
    }
}
