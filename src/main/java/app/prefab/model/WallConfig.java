/*
 * Pairs a picture item with a size coefficient defaulting to 1.0 and an optional D9PosConfig.
 */
package app.prefab.model;

import com.dalvevel.cloudbrushcore.utils.D9Bitmap.D9PosConfig;

import androidx.annotation.Nullable;

import app.wallpaper.PictureItem;

public class WallConfig {
    public PictureItem config;
    public float sizeCoefficient = 1.0f;

    @Nullable
    public D9PosConfig posConfig;

}
