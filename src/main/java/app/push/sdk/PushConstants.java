/*
 * Holds fixed build metadata for the push client: build type, version code and name, package
 * names, and an empty-string value.
 */
package app.push.sdk;

public final class PushConstants {
    public static final String BUILD_TYPE = "release";
    @Deprecated
    public static final String LEGACY_PACKAGE_NAME = "com.heytap.mcssdk";
    public static final String PACKAGE_NAME = "com.heytap.mcssdk";
    public static final String EMPTY_VALUE = "";
    public static final int VERSION_CODE = 3701;
    public static final String VERSION_NAME = "3.7.1";
    public static final boolean DEBUG = false;
}
