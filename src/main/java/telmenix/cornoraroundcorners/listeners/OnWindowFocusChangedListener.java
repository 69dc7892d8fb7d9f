/*
 * Callback carrying whether a window has gained or lost focus.
 */
package telmenix.cornoraroundcorners.listeners;

public interface OnWindowFocusChangedListener {
    void onWindowFocusChanged(boolean hasFocus);
}
