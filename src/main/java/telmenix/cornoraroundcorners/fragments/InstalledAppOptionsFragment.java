/*
 * Builds the view for the package named by the IDENTIFIER_KEY argument: an app bar with the app's
 * name and a back button, and one switch that shows the stored RoundableInfo for that package.
 * Toggling the switch marks the package custom, writes it back and then tells the host through
 * onModifiedRoundableSettings. The host must implement both
 * SettingsFragment.OnFragmentInteractionListener and OnAppBarBackButtonPressedListener; onAttach
 * checks this with a cast.
 */
package telmenix.cornoraroundcorners.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.design.gummybutton.GummyButton;

import io.reactivex.functions.Consumer;

import telmenix.cornoraroundcorners.R;
import telmenix.cornoraroundcorners.listeners.OnAppBarBackButtonPressedListener;
import telmenix.cornoraroundcorners.models.RoundableInfo;
import telmenix.cornoraroundcorners.models.SettingsFragment;
import telmenix.cornoraroundcorners.utils.AnalyticsUtils;
import telmenix.cornoraroundcorners.utils.AppUtils;
import telmenix.cornoraroundcorners.utils.DatabaseRepository;

/**
 * The options screen of one installed app: its own corner setting.
 */
public class InstalledAppOptionsFragment extends SettingsFragment {
    private OnFragmentInteractionListener mListener;
    private OnAppBarBackButtonPressedListener onAppBarBackButtonPressedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_installed_app_options, container, false);
        final Context context = getContext();
        final RoundableInfo roundableInfo = new RoundableInfo();
        // The identifier alone is enough for lookups, because hashCode, and so the row id, comes
        // only from it.
        roundableInfo.identifier = getArguments().getString(IDENTIFIER_KEY);
        roundableInfo.name = AppUtils.getAppNameFromPackage(context, roundableInfo.identifier);
        final DatabaseRepository databaseRepository = DatabaseRepository.getInstance(context);

        View appBar = root.findViewById(R.id.app_bar);
        ((GummyButton) appBar.findViewById(R.id.app_bar_back_button)).setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent event) {
                onAppBarBackButtonPressedListener.onAppBarBackButtonPressed();
            }
        });
        // This screen has no more menu.
        appBar.findViewById(R.id.btnMore).setVisibility(View.GONE);
        ((TextView) appBar.findViewById(R.id.app_bar_title)).setText(roundableInfo.name);

        View cornersOption = root.findViewById(R.id.corners_option);
        // getApplicationIcon throws for a package that isn't installed; the icon then stays as the
        // layout set it.
        try {
            ((ImageView) cornersOption.findViewById(R.id.boolean_option_icon)).setImageDrawable(context.getPackageManager().getApplicationIcon(roundableInfo.identifier));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) cornersOption.findViewById(R.id.boolean_option_title)).setText(R.string.installed_app_option_corners);

        // The stored setting, else the default of a new RoundableInfo.
        RoundableInfo storedInfo = databaseRepository.get(RoundableInfo.class, roundableInfo.hashCode()).blockingFirst(roundableInfo);
        SwitchCompat cornersSwitch = cornersOption.findViewById(R.id.boolean_option_switch);
        // Set before the listener is attached, so this initial state doesn't write to the
        // database.
        cornersSwitch.setChecked(storedInfo.areCornersEnabled);
        cornersSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the fragment's own roundableInfo, built from the identifier and app name,
                // with isCustom set so that CornersService lets this row override the general
                // setting.
                roundableInfo.isCustom = true;
                roundableInfo.areCornersEnabled = isChecked;
                // The _id follows identifier.hashCode, so repeated toggles overwrite one row
                // instead of adding rows.
                roundableInfo._id = roundableInfo.hashCode();
                databaseRepository.put(roundableInfo).subscribe(new Consumer<RoundableInfo>() {
                    @Override
                    public void accept(RoundableInfo info) {
                        // Runs after put emits the saved row, so the host is told only about a
                        // completed write.
                        mListener.onModifiedRoundableSettings();
                    }
                });
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports the screen under the class's simple name each time it comes to the front.
        AnalyticsUtils.getInstance().sendScreen(getClass().getSimpleName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException at attach time if the Activity lacks either interface, before
        // any click can happen.
        mListener = (OnFragmentInteractionListener) context;
        onAppBarBackButtonPressedListener = (OnAppBarBackButtonPressedListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached Activity.
        mListener = null;
        onAppBarBackButtonPressedListener = null;
    }
}
