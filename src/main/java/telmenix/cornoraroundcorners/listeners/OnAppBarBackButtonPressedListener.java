/*
 * Host callback run when a fragment's app bar back button is clicked.
 */
package telmenix.cornoraroundcorners.listeners;

public interface OnAppBarBackButtonPressedListener {
    void onAppBarBackButtonPressed();
}
