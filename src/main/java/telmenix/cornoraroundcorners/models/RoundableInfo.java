/*
 * Entity stored through cupboard; copy transfers every stored field and leaves the ignored icon
 * unchanged.
 */
package telmenix.cornoraroundcorners.models;

import android.graphics.drawable.Drawable;

import nl.qbusict.cupboard.annotation.Ignore;

/**
 * The corner setting of one app, or the general one ("General. No Package Name."). Rows are
 * stored under the identifier's hash code.
 */
public class RoundableInfo {
    public long _id;
    public String identifier;
    public String name;
    /**
     * Defaults to true, so a package or general row that was never stored counts as enabled.
     */
    public boolean areCornersEnabled = true;
    public boolean isCustom;
    @Ignore
    public Drawable iconDrawable;

    public void copy(RoundableInfo other) {
        _id = other._id;
        identifier = other.identifier;
        name = other.name;
        areCornersEnabled = other.areCornersEnabled;
        isCustom = other.isCustom;
    }

    @Override
    public int hashCode() {
        // Needs identifier set, since null throws here; infos with equal identifiers share one row
        // id.
        return identifier.hashCode();
    }
}
