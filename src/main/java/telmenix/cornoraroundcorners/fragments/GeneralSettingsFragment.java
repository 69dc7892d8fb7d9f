/*
 * Builds the general settings screen: an app bar with a back button, a banner ad, and a
 * notifications category holding one on/off switch. The switch starts from the
 * CONTROL_NOTIFICATION_ENABLED value in the shared preferences helper. Every change is written
 * back and then announced with the MAIN_NOTIFICATION_STATUS_CHANGED_ACTION local broadcast.
 * Turning the switch on also requests an interstitial ad. Back presses go to the host activity,
 * which must implement OnAppBarBackButtonPressedListener; onAttach checks this.
 */
package telmenix.cornoraroundcorners.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.design.gummybutton.GummyButton;
import com.design.preferenceshelper.PreferencesHelper;

import telmenix.cornoraroundcorners.AdsHandler;
import telmenix.cornoraroundcorners.R;
import telmenix.cornoraroundcorners.data.PrefsRepository;
import telmenix.cornoraroundcorners.listeners.OnAppBarBackButtonPressedListener;
import telmenix.cornoraroundcorners.models.SettingsFragment;
import telmenix.cornoraroundcorners.utils.AnalyticsUtils;

public class GeneralSettingsFragment extends SettingsFragment {
    /**
     * Set in onAttach and cleared in onDetach. The back button handler calls it without a null
     * check.
     */
    private OnAppBarBackButtonPressedListener onAppBarBackButtonPressedListener;

    public GeneralSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_general_settings, container, false);

        // The banner is placed into this layout's adView container, and a banner is requested each
        // time the view is created.
        AdsHandler.adsHandler.showFacebookBanner(root.findViewById(R.id.adView));

        View appBar = root.findViewById(R.id.app_bar);
        GummyButton appBarBackButton = appBar.findViewById(R.id.app_bar_back_button);
        appBarBackButton.setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent event) {
                // Back is handed to the host instead of being handled here, so the activity
                // decides the navigation.
                onAppBarBackButtonPressedListener.onAppBarBackButtonPressed();
            }
        });
        // The shared app bar layout includes extraSpace and the overflow button; this screen hides
        // both.
        appBar.findViewById(R.id.extraSpace).setVisibility(View.GONE);
        appBar.findViewById(R.id.btnMore).setVisibility(View.GONE);
        TextView appBarTitle = appBar.findViewById(R.id.app_bar_title);
        appBarTitle.setText(R.string.general_settings_button);

        Context mContext = getContext();
        // The same preferences helper is used for the initial switch state and for every later
        // write.
        PreferencesHelper mPrefsHelper = PrefsRepository.getInstance(mContext);

        // The category header and the option row are reusable included layouts. Their child views
        // are therefore looked up inside each container, not from root, because the ids repeat.
        View notificationsCategory = root.findViewById(R.id.notification_root);

        TextView notificationsCategoryTitle = notificationsCategory.findViewById(R.id.options_category_title);
        notificationsCategoryTitle.setText(mContext.getString(R.string.settings_category_notifications_title));
        TextView notificationsCategoryDescription = notificationsCategory.findViewById(R.id.options_category_description);
        notificationsCategoryDescription.setText(mContext.getString(R.string.settings_category_notifications_description));

        View notificationOption = root.findViewById(R.id.notification_option);
        ImageView notificationOptionImage = notificationOption.findViewById(R.id.boolean_option_icon);
        notificationOptionImage.setImageResource(R.drawable.notification);
        TextView notificationOptionTitle = notificationOption.findViewById(R.id.boolean_option_title);
        notificationOptionTitle.setText(R.string.setting_notification);

        SwitchCompat notificationOptionSwitch = notificationOption.findViewById(R.id.boolean_option_switch);
        // The cast requires the stored value to be a Boolean.
        notificationOptionSwitch.setChecked((boolean) mPrefsHelper.getValue("CONTROL_NOTIFICATION_ENABLED"));

        // Attached after setChecked, so setting the initial state from preferences does not fire
        // the listener, write the value again or show an ad.
        notificationOptionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Only the off-to-on change requests an interstitial; turning notifications
                    // off shows none.
                    AdsHandler.adsHandler.showFacebookInterstitial();
                }

                // store the new state
                mPrefsHelper.setValue("CONTROL_NOTIFICATION_ENABLED", isChecked);
                // Sent after the preference is written, so a receiver that reads
                // CONTROL_NOTIFICATION_ENABLED sees the new value.
                LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(new Intent("MAIN_NOTIFICATION_STATUS_CHANGED_ACTION"));
            }
        });

        return root;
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
        // Throws during attachment if the host cannot handle back presses.
        if (context instanceof OnAppBarBackButtonPressedListener) {
            onAppBarBackButtonPressedListener = (OnAppBarBackButtonPressedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnAppBarBackButtonPressedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached fragment keeps no reference to the activity.
        onAppBarBackButtonPressedListener = null;
    }
}
