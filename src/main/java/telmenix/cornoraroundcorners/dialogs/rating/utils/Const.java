package telmenix.cornoraroundcorners.dialogs.rating.utils;

/**
 * Defaults and preference names for the rating dialog. Renaming the preference keys orphans values
 * already stored under them.
 */
public class Const {

    public final static int DEFAULT_TIMES_TO_LAUNCH_INTERVAL = 2;

    public final static int DEFAULT_MINIMUM_NUMBER_OF_STARS = 3;

    /**
     * Shared preferences name.
     */
    public final static String SHARED_PREFERENCES = "com.kila.apprater_dialog.lars.prefs";

    /**
     * Shared preferences key for the "show" flag.
     */
    public final static String SHARED_PREFERENCES_SHOW = "com.kila.apprater_dialog.lars.show";

}
