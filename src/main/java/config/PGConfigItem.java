/*
 * Holds one configuration entry: a display name, a drawable resource for its icon, and an integer
 * kind drawn from the constants below.
 */
package config;

import androidx.annotation.DrawableRes;

public class PGConfigItem {
    public String name;
    public @DrawableRes int icon;
    public int type;

    /**
     * These are the values expected in the type field.
     */
    public static final int PGConfigType_Duration = 1;
    public static final int PGConfigType_Resolution = 2;
    public static final int PGConfigType_SetTitle = 3;

    public PGConfigItem(String name, @DrawableRes int icon, int type){
        this.name = name;
        this.icon = icon;
        this.type = type;
    }
}
