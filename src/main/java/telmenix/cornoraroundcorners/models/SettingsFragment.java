/*
 * Gives settings fragments a shared argument key and a reflective factory that creates a fragment
 * of any subclass with its identifier.
 */
package telmenix.cornoraroundcorners.models;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the settings screens. Each one is made for an identifier: a package name, or
 * "General. No Package Name." for the general settings.
 */
public abstract class SettingsFragment extends Fragment {
    protected static final String IDENTIFIER_KEY = "IDENTIFIER_KEY";

    public static <T extends SettingsFragment> T newInstance(String identifier, Class<T> fragmentClass) {
        try {
            // Class.newInstance needs a public no-argument constructor; any failure is rethrown
            // unchecked.
            T fragment = fragmentClass.newInstance();
            Bundle args = new Bundle();
            args.putString(IDENTIFIER_KEY, identifier);
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Implemented by the host Activity and called after a settings screen has saved a change.
     */
    public interface OnFragmentInteractionListener {
        void onModifiedRoundableSettings();
    }
}
