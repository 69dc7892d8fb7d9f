/*
 * Shows the privacy policy page in a WebView, with a non-cancelable progress dialog covering it
 * until the page finishes loading. http and https links stay in the WebView. Any other scheme is
 * handed to the system as an ACTION_VIEW intent, and load errors are shown as toasts.
 */
package telmenix.cornoraroundcorners.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import telmenix.cornoraroundcorners.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    private WebView webPrivacyPolicy;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading Privacy Policy");
        // It cannot be cancelled, so only onPageFinished or onDestroy removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        webPrivacyPolicy = findViewById(R.id.wvPrivacyPolicy);
        WebSettings webSettings = webPrivacyPolicy.getSettings();
        // JavaScript, including opening windows, is enabled for the loaded page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webPrivacyPolicy.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https URLs itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                // Otherwise allow the OS to handle it
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    // If no app handles the scheme, the exception is only logged. True is still
                    // returned so the WebView does not try to load the URL.
                    startActivity(intent);
                }catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The WebView's error description is shown to the user as is.
                Toast.makeText(PrivacyPolicyActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire more than once for a single load, for example across
                // redirects, so the dialog is dismissed only while it is showing.
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        });
        webPrivacyPolicy.loadUrl("https://policy-site.example/home");
    }

    @Override
    protected void onDestroy() {
        // The page may still be loading, so the dialog is dismissed with the activity.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts like back and leaves the screen.
        if(item.getItemId() == android.R.id.home){
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly instead of stepping through the WebView's page
        // history.
        finish();
    }
}
