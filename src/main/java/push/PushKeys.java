/*
 * Holds the app keys, secrets and tag used by PushHelper, for ACCS setup in initAccs and for the
 * vendor registrations in registerVendorChannels.
 */
package push;

public class PushKeys {

    /**
     * initAccs prefixes this with "umeng:" before passing it to the ACCS config.
     */
    public static final String ACCS_APP_KEY = "YOUR_ACCS_APP_KEY";
    public static final String ACCS_APP_SECRET = "YOUR_ACCS_APP_SECRET";
    public static final String ACCS_TAG = "default";

    public static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
    public static final String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";

    public static final String MEIZU_APP_ID    = "YOUR_MEIZU_APP_ID";
    public static final String MEIZU_APP_KEY   = "YOUR_MEIZU_APP_KEY";

    public static final String OPPO_APP_KEY         = "YOUR_OPPO_APP_KEY";
    public static final String OPPO_APP_SECRET      = "YOUR_OPPO_APP_SECRET";
}
