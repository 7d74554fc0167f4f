package com.seldalia.cloudbrush3.ad;

/**
 * Startup ad description parsed from the server config. For SHOW/SKIP the fields are the ad file
 * name (posId), the image URL (title) and the click URL (extra); for GDT name is the app id and
 * label the splash position id. The AdType ordinal is what is stored in preferences.
 */
public class AdInfo {

    public enum AdType {
        AD_TYPE_NO, AD_TYPE_SHOW, AD_TYPE_SKIP, AD_TYPE_GDT;

        public int getValue() {
            return ordinal();
        }
    }

    private AdType type;
    private String posId;
    private String title;
    private String extra;
    private String name;
    private String label;
    private String linkUrl;
    private String imageUrl;

    public AdInfo(AdType type, String posId, String title) {
        this(type, posId, title, null);
    }

    public AdInfo(AdType type, String posId, String title, String extra) {
        this.type = type;
        this.posId = posId;
        this.title = title;
        this.extra = extra;
    }

    public static AdInfo noAd() {
        return new AdInfo(AdType.AD_TYPE_NO, null, null);
    }

    public static AdInfo empty() {
        return noAd();
    }

    public AdType getType() { return type; }

    public String getPosId() { return posId; }

    public String getTitle() { return title; }

    public String getExtra() { return extra; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public String getLinkUrl() { return linkUrl; }

    public void setLinkUrl(String linkUrl) { this.linkUrl = linkUrl; }

    public String getImageUrl() { return imageUrl; }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    /** Same as setName (GDT app id). */
    public void setGdtAppId(String appId) { this.name = appId; }

    /** Same as setLabel (GDT position id). */
    public void setGdtPos(String pos) { this.label = pos; }

    /** Same as setImageUrl (the dictQryTimes value carried along). */
    public void setDictQryTimes(String times) { this.imageUrl = times; }
}
