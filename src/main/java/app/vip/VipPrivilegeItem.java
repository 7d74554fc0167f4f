package app.vip;

/**
 * A VIP privilege of the member center strip (/param/vipIntroList).
 */
public class VipPrivilegeItem {
    public String icon;
    public String title;
    public String link;

    public VipPrivilegeItem() {
    }
}
