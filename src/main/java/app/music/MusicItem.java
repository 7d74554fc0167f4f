/*
 * Describes one background music choice by name and color, optionally backed by a bundled asset
 * file. prepare copies the asset into the app's music files directory and records the destination
 * in localPath, and hasPrepared then checks that this file exists, so prepare has to run first.
 * Only TYPE_ASSET items with an asset path count as having music; prepare does nothing for other
 * types.
 */
package app.music;

import app.util.FileHelper;

import android.content.Context;
import android.os.Environment;

import com.blankj.utilcode.util.FileUtils;

import app.AppContext;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

public class MusicItem {
    public static final String MUSIC_angel           = "音乐1";
    public static final String MUSIC_wistful_harp     = "音乐2";
    public static final String MUSIC_spanish_rose    = "音乐3";
    public static final String MUSIC_the_beauty_of_love = "音乐4";
    public static final String MUSIC_bravado         = "音乐5";
    public static final String MUSIC_wigs            = "音乐6";

    public static final String MUSIC_7 = "音乐7";
    public static final String MUSIC_8 = "音乐8";
    public static final String MUSIC_9 = "音乐9";

    public static final int TYPE_ASSET = 0;
    public static final int TYPE_URL = 1;

    public int type = TYPE_ASSET;
    public String name;
    public @ColorInt int color;

    public @Nullable String assetPath;
    /**
     * Stays null until prepare runs for an asset item.
     */
    public @Nullable String localPath;

    public MusicItem(String name, @ColorInt int color, @Nullable String assetPath) {
        this.name = name;
        this.color = color;
        this.assetPath = assetPath;
    }

    private static Context getContext() {
        return AppContext.getContext();
    }

    public boolean hasMusic() {
        return type == TYPE_ASSET && assetPath != null;
    }

    public boolean hasPrepared() {
        return FileUtils.isFileExists(localPath);
    }

    public void prepare() {
        if (type == TYPE_ASSET) {
            if (assetPath == null) return;
            String musicDir = FileHelper.getFilesSubdirectory(getContext(), Environment.DIRECTORY_MUSIC, "/");
            // The local name is just the asset's file name, so two assets with the same name in
            // different folders map to the same local file.
            localPath = musicDir + FileUtils.getFileName(assetPath);
            FileHelper.installAssetFile(assetPath, musicDir, false);
        }
    }
}
