/*
 * Holds strings for nine image pieces (four corners, four edges, the centre), plus width, height
 * and a prefix.
 */
package app.prefab.model;

public class NinePatchImages {
    public int width;
    public int height;
    public String prefix;
    public String ltImage;
    public String tImage;
    public String rtImage;
    public String rImage;
    public String rbImage;
    public String bImage;
    public String lbImage;
    public String lImage;
    public String image;//中图
}
