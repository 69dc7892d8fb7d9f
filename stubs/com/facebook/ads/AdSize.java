// Stand-in for the Audience Network SDK: ad services are not rebuilt here.
package com.facebook.ads;

public enum AdSize {
    /**
     * Only this size here; the SDK offers more.
     */
    BANNER_HEIGHT_50
}
