/*
 * Shows a dialog for changing the corners status, passing it a boolean taken from the launching
 * intent's CORNERS_STATUS_KEY extra. The activity closes when the dialog reports it was dismissed
 * or when the activity is paused, so it never outlives the dialog.
 */
package telmenix.cornoraroundcorners.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import telmenix.cornoraroundcorners.R;
import telmenix.cornoraroundcorners.dialogs.CornersStatusChangeDialog;

public class CornersStatusChangeActivity extends AppCompatActivity implements CornersStatusChangeDialog.OnFragmentInteractionListener{

    public static final String CORNERS_STATUS_KEY = "CORNERS_STATUS_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corners_status_change);
        // Broadcasting ACTION_CLOSE_SYSTEM_DIALOGS collapses system windows such as the
        // notification shade, so the dialog is not hidden behind them.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Intent intent = getIntent();
        if(intent != null){
            Bundle bundle = intent.getExtras();
            // Without this extra no dialog is shown, and only the layout stays on screen until the
            // activity is paused.
            if(bundle != null && bundle.containsKey(CORNERS_STATUS_KEY)){
                CornersStatusChangeDialog cornersStatusChangeDialog = CornersStatusChangeDialog.newInstance(bundle.getBoolean(CORNERS_STATUS_KEY, false));
                cornersStatusChangeDialog.show(getSupportFragmentManager(), CornersStatusChangeDialog.class.getSimpleName());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause keeps the activity from lingering in the background once the user
        // leaves it; the next intent starts a fresh instance.
        finish();
    }

    @Override
    public void onCornerStatusChangeDialogDismissed() {
        finish();
    }
}
