/*
 * Builds the fixed list of built-in filters with their titles. Each FilterItem carries an already
 * created ImageFilter, so no preparation step is needed.
 */
package app.filter;

import transform.MatrixTransformation;
import transform.NormalTransformation;

import app.util.CurveProvider;

import imagefilter.GrayscaleFilter;
import imagefilter.ImageFilter;

import effect.SharpenFilter;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class FilterPresets {

    /**
     * Seven items in display order. The first uses number 0, which has no case below, so that item
     * carries a null filter.
     */
    public static ArrayList<FilterItem> createPresets() {
        final ArrayList<FilterItem> ret = new ArrayList<>();
        ret.add(new FilterItem("原图像", createPresetFilter(0)));
        ret.add(new FilterItem("黑白", createPresetFilter(6)));
        ret.add(new FilterItem("怀旧", createPresetFilter(7)));
        ret.add(new FilterItem("宝丽来", createPresetFilter(8)));
        ret.add(new FilterItem("高饱和", createPresetFilter(14)));
        ret.add(new FilterItem("锐化", createPresetFilter(16)));
        ret.add(new FilterItem("反转", createPresetFilter(13)));
        return ret;
    }

    @Nullable
    public static ImageFilter createPresetFilter(int type) {
        switch (type) {
            case 6:
                return new GrayscaleFilter();
            case 7:
                return new MatrixTransformation(CurveProvider.getPreset(2));
            case 8:
                return new MatrixTransformation(CurveProvider.getPreset(1));
            case 9:
                return new MatrixTransformation(CurveProvider.getPreset(3));
            case 10:
                return new MatrixTransformation(CurveProvider.getPreset(4));
            case 11:
                return new MatrixTransformation(CurveProvider.getPreset(5));
            case 12:
                return new MatrixTransformation(CurveProvider.getPreset(6));
            case 13:
                return new MatrixTransformation(CurveProvider.getPreset(7));
            case 14:
                return new MatrixTransformation(CurveProvider.getPreset(9));
            case 15:
                return new MatrixTransformation(CurveProvider.getPreset(8));
            case 16:
                return new SharpenFilter();
            case 17:
                return new NormalTransformation(0, 1.0f, 1.3f, 1.0f);
        }

        return null;
    }
}
