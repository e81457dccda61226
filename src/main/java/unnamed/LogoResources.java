package unnamed;

import com.alnolix.pos.R;

/**
 * Logos of the distributors, one field per distributor named "ic_logo_" followed by the company
 * name in lower case with spaces as underscores (AbsBrandActivity looks them up by that name).
 * A company without a field here gets the app icon instead.
 */
public class LogoResources {
    public static final int ic_logo_alnolix = R.drawable.ic_logo;
}
