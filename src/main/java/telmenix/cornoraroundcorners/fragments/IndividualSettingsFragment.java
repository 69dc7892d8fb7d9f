/*
 * Lists every installed app that has a launch intent, each with a switch that turns rounded
 * corners on or off for that app and saves the choice through DatabaseRepository. Each onResume
 * reloads the list. A background thread builds one RoundableInfo per package and merges in saved
 * records. It then adds each app's label and icon and posts to the handler, which swaps in the new
 * list and a fresh adapter and hides the progress bar. Row taps and saved switch changes go to the
 * host activity through OnFragmentInteractionListener. The host must also implement
 * OnAppBarBackButtonPressedListener. An AdView, if set, is destroyed in onDestroy.
 */
package telmenix.cornoraroundcorners.fragments;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.design.gummybutton.GummyButton;
import com.facebook.ads.AdView;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import telmenix.cornoraroundcorners.R;
import telmenix.cornoraroundcorners.listeners.OnAppBarBackButtonPressedListener;
import telmenix.cornoraroundcorners.models.RoundableInfo;
import telmenix.cornoraroundcorners.utils.AnalyticsUtils;
import telmenix.cornoraroundcorners.utils.AppUtils;
import telmenix.cornoraroundcorners.utils.DatabaseRepository;

/**
 * A simple {@link Fragment} subclass.
 */
public class IndividualSettingsFragment extends Fragment {
    /**
     * Created together with the fragment, so it posts to the looper of the thread that constructed
     * it. The loading thread uses it to hand finished results back for the view updates.
     */
    private Handler handler = new Handler();

    private RecyclerView settingsRecyclerView;
    /**
     * Replaced by a new instance on every reload, never updated in place.
     */
    private InstalledAppsRecyclerViewAdapter adapter;
    /**
     * The list shown: each load fills a new list, which replaces this one on the main thread and
     * is handed to the new adapter by reference.
     */
    private List<RoundableInfo> roundableInfos = new ArrayList<>();
    /**
     * Host callback for row taps and saved switch changes. It is passed into each new adapter and
     * from there to every view holder.
     */
    private OnFragmentInteractionListener mListener;
    private OnAppBarBackButtonPressedListener onAppBarBackButtonPressedListener;
    /**
     * Shown at the start of each reload and hidden by refreshRunnable once the new adapter is
     * attached.
     */
    private View progressbar;
    private AdView adView;

    public IndividualSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment where no ad view was assigned. The ad is released
        // before the fragment itself is destroyed.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_individual_settings, container, false);

        View appBar = root.findViewById(R.id.app_bar);
        GummyButton appBarBackButton = appBar.findViewById(R.id.app_bar_back_button);
        appBarBackButton.setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent event) {
                // Back is handed to the host, which decides the navigation.
                onAppBarBackButtonPressedListener.onAppBarBackButtonPressed();
            }
        });
        // Only the overflow button is hidden here; unlike the general settings screen, extraSpace
        // stays visible.
        appBar.findViewById(R.id.btnMore).setVisibility(View.GONE);
        TextView appBarTitle = appBar.findViewById(R.id.app_bar_title);
        appBarTitle.setText(R.string.fragment_individual_settings_title);

        // Kept in a field so refreshRunnable can hide it after a later reload.
        progressbar = root.findViewById(R.id.progress_bar);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Done here rather than in onCreateView, because initRecyclerView looks the list up
        // through getView(), which stays null until onCreateView has returned.
        initRecyclerView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both interfaces are required. The first one missing causes a RuntimeException, and this
        // one is checked first.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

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
        // Both host references are dropped so the detached fragment keeps no reference to the
        // activity.
        mListener = null;
        onAppBarBackButtonPressedListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so records changed while the fragment was paused are picked up
        // on return.
        refreshRecyclerView();

        AnalyticsUtils.getInstance().sendScreen(getClass().getSimpleName());
    }

    private void initRecyclerView() {
        // getView() is non-null here because this runs from onViewCreated.
        settingsRecyclerView = getView().findViewById(R.id.recycler_view_installed_apps);
        // A plain vertical list, not reversed.
        settingsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    private void refreshRecyclerView() {
        progressbar.setVisibility(View.VISIBLE);
        // Filled only by the loading thread. The UI sees it only once refreshRunnable makes it the
        // current list, so no adapter is ever built over a half-filled list.
        final List<RoundableInfo> loadedRoundableInfos = new ArrayList<>();

        // Runs on the handler's thread. It replaces the field, builds a fresh adapter over that
        // same list and attaches it, which rebinds every row.
        final Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                roundableInfos = loadedRoundableInfos;
                adapter = new InstalledAppsRecyclerViewAdapter(roundableInfos, mListener);
                settingsRecyclerView.setAdapter(adapter);
                progressbar.setVisibility(View.GONE);
            }
        };

        // Package listing, the database read and label and icon loading all run off the UI thread;
        // only refreshRunnable touches views.
        new Thread() {
            @Override
            public void run() {
                super.run();

                final List<ApplicationInfo> applicationInfos;
                try {
                    // get user apps and notify adapter
                    applicationInfos = AppUtils.getAppsWithLaunchIntent(getContext());
                    // Looked up once and reused for every app's icon below.
                    final PackageManager pm = getContext().getPackageManager();

                    // One entry per launchable package, holding only the package name for now; the
                    // remaining fields are filled after the database read.
                    for (ApplicationInfo applicationInfo : applicationInfos) {
                        RoundableInfo roundableInfo = new RoundableInfo();
                        roundableInfo.identifier = applicationInfo.packageName;
                        loadedRoundableInfos.add(roundableInfo);
                    }

                    // then fetch individual info from db and update the local list
                    DatabaseRepository.getInstance(getContext()).getAll(RoundableInfo.class).subscribe(new SingleObserver<List<RoundableInfo>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(List<RoundableInfo> databaseRoundableInfos) {
                            // also fetch the needed name and icon
                            for (RoundableInfo roundableInfo : loadedRoundableInfos) {
                                // Matching is by package name and scans every record for every
                                // app. For example, 120 apps and 10 records give 1,200 equals
                                // calls. If several records share an identifier, the last one
                                // copied wins.
                                for (RoundableInfo info : databaseRoundableInfos) {
                                    if (roundableInfo.identifier.equals(info.identifier)) {
                                        roundableInfo.copy(info);
                                    }
                                }

                                roundableInfo._id = roundableInfo.hashCode();
                                // The label is resolved per app here, on the loading path, not
                                // during binding.
                                roundableInfo.name = AppUtils.getAppNameFromPackage(getContext(), roundableInfo.identifier);

                                // If an icon cannot be loaded for a package, that entry keeps
                                // whatever icon it had and the loop goes on with the next app.
                                try {
                                    roundableInfo.iconDrawable = pm.getApplicationIcon(roundableInfo.identifier);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // also notify recycler view about the update
                            handler.post(refreshRunnable);
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });

                } catch (Exception e) {
                    // A failure while listing apps or starting the query is only logged, and the
                    // previously shown list stays in place.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Implemented by the host activity. onSelectedApp receives a package name when a row is
     * tapped, and onModifiedRoundableStatus is called after a switch change has been saved.
     */
    public interface OnFragmentInteractionListener {
        void onSelectedApp(String packageName);

        void onModifiedRoundableStatus();
    }

    /**
     * Binds each RoundableInfo to a row and gives every view holder the host callback.
     */
    public class InstalledAppsRecyclerViewAdapter extends RecyclerView.Adapter<InstalledAppViewHolder> {
        private OnFragmentInteractionListener listener;
        /**
         * This initial empty list is replaced by the constructor.
         */
        private List<RoundableInfo> roundableInfos = new ArrayList<>();

        /**
         * Keeps the given list by reference.
         */
        public InstalledAppsRecyclerViewAdapter(List<RoundableInfo> roundableInfos, OnFragmentInteractionListener listener) {
            this.roundableInfos = roundableInfos;
            this.listener = listener;
        }

        /**
         * Swaps the backing list and redraws all rows. The fragment itself does not call this; it
         * builds a new adapter on each reload.
         */
        public void setRoundableInfos(List<RoundableInfo> roundableInfos) {
            this.roundableInfos = roundableInfos;
            notifyDataSetChanged();
        }

        @Override
        public InstalledAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so explicit RecyclerView params make each row span the
            // full width and wrap its height.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_installed_apps, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new InstalledAppViewHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(InstalledAppViewHolder holder, int position) {
            // The holder keeps the bound object, so its click handlers act on this position's app.
            holder.update(roundableInfos.get(position));
        }

        @Override
        public int getItemCount() {
            return roundableInfos.size();
        }
    }

    public class InstalledAppViewHolder extends RecyclerView.ViewHolder {
        private OnFragmentInteractionListener listener;
        private Context context;
        private ImageView iconImageView;
        private TextView nameTextView;
        /**
         * Set by update. The click handlers read it, so a recycled row always acts on the app it
         * was last bound to.
         */
        private RoundableInfo roundableInfo;
        private SwitchCompat applySwitchView;
        private LinearLayout ll_ad;

        public InstalledAppViewHolder(View itemView, OnFragmentInteractionListener listener) {
            super(itemView);
            this.listener = listener;

            context = itemView.getContext();
            iconImageView = itemView.findViewById(R.id.image_view_app_icon);
            nameTextView = itemView.findViewById(R.id.text_view_app_name);
            applySwitchView = itemView.findViewById(R.id.switch_apply);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap reports only the package name to the host.
                    listener.onSelectedApp(roundableInfo.identifier);
                }
            });

            applySwitchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any switch change marks the app as custom; nothing here sets it back.
                    if (!roundableInfo.isCustom) {
                        roundableInfo.isCustom = true;
                    }
                    // CompoundButton toggles before onClick runs, so isChecked already holds the
                    // new state.
                    roundableInfo.areCornersEnabled = applySwitchView.isChecked();
                    // Derived from the package name with String.hashCode, so every toggle of the
                    // same app produces the same _id.
                    roundableInfo._id = roundableInfo.identifier.hashCode();

                    // The updated object is written first. On success the host is notified and the
                    // row is rebound with the object the write returned.
                    DatabaseRepository.getInstance(context).put(roundableInfo).subscribe(new SingleObserver<RoundableInfo>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(RoundableInfo roundableInfo) {
                            listener.onModifiedRoundableStatus();
                            update(roundableInfo);
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
                }
            });
        }

        /**
         * Binds one app's data into the row and records it for the click handlers.
         */
        public void update(RoundableInfo roundableInfo) {
            this.roundableInfo = roundableInfo;

            iconImageView.setImageDrawable(roundableInfo.iconDrawable);
            nameTextView.setText(roundableInfo.name);
            // This does not trigger a save, because the switch reacts to clicks through a click
            // listener, not to checked-state changes.
            applySwitchView.setChecked(this.roundableInfo.areCornersEnabled);

            String statusString = context.getString(R.string.installed_app_option_status_label) + " ";

            if (roundableInfo.isCustom) {
                statusString += context.getString(R.string.installed_app_option_status_custom);
            } else {
                statusString += context.getString(R.string.installed_app_option_status_default);
            }

            this.roundableInfo._id = roundableInfo.hashCode();
        }
    }
}
