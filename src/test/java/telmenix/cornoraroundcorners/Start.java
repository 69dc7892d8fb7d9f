/*
 * Runs under Robolectric with native graphics so views really render: it resolves the package's
 * launch intent to an activity class, builds and starts that activity, then drains the main looper
 * so pending work lands before anything is inspected. It reports the class of the fragment in the
 * root container, then measures and lays out the window's decor view at the display size and draws
 * it into a bitmap saved as PNG.
 */
package telmenix.cornoraroundcorners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here (see README): launches the manifest's launcher activity as a launcher
 * would, prints the screen that shows and saves a screenshot of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
        // and the next line would then throw.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> activityClass = Class.forName(launchIntent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and makes its window visible.
        Activity activity = Robolectric.buildActivity(activityClass, launchIntent).setup().get();
        // Runs queued main-thread tasks so that fragment transactions committed during startup are
        // applied before the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast requires a FragmentActivity, and findFragmentById gives null when no fragment
        // sits in activity_main_root, which would make getClass throw.
        System.out.println("Screen: " + ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_root).getClass().getSimpleName());

        View decorView = activity.getWindow().getDecorView();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY specs force the full display size, so the image matches the screen whatever the
        // layout asks for.
        decorView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Layout must follow measure and precede draw, or views keep zero bounds and draw nothing.
        decorView.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
