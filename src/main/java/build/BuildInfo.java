package build;

/**
 * Build constants shown on the settings screen ("2.5.8(365.versionCode)").
 */
public class BuildInfo {
    public static final int versionCode = 40;
}
