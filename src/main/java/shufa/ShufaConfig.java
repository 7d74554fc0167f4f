package shufa;

/**
 * The calligraphy activity page url from the bootstrap (key "shufaActivityUrl"), shown on the
 * fourth page of the Discover tab.
 */
public class ShufaConfig {
    public static String url = "";

    public static void setUrl(String value) {
        url = value == null ? "" : value;
    }

    public static String getUrl() {
        return url;
    }
}
