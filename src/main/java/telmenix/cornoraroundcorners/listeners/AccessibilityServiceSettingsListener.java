/*
 * Host callbacks for OnboardingAccessibilityServiceFragment's open and not-now buttons.
 */
package telmenix.cornoraroundcorners.listeners;

public interface AccessibilityServiceSettingsListener {
    void onAccessibilityServiceOpenClicked();

    void onAccessibilityServiceNotNowClicked();
}
