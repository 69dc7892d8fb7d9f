/*
 * First intro step: its next button is forwarded to the host Activity through this class's
 * OnFragmentInteractionListener, which the Activity must implement.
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

public class OnboardingIntroFragment1 extends Fragment {
    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_onboarding_intro_1, container, false);
        ((GummyButton) root.findViewById(R.id.next_button)).setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent event) {
                mListener.onboarding1IntroNextClicked();
            }
        });
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException at attach time if the Activity doesn't implement the
        // interface.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no reference to the detached Activity remains.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onboarding1IntroNextClicked();
    }
}
