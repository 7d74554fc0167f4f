/*
 * Describes an editing template made of optional border, inset, filter, wall and
 * foreground/background parts, and turns it into JSON with fastjson for upload. hasValue reports
 * whether any part is set, and hasVipResourceForConfig relies on it before checking whether the
 * template or any item inside its parts is marked VIP. Fields tagged serialize = false, such as
 * the tab types and the photo-movie settings, are left out of that JSON.
 */
package app.prefab.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import androidx.annotation.Nullable;

import movie.TransitionFactory;

public class TemplateItem {
    public boolean hasInflated;
    public int id;
    @JSONField(serialize = false)
    public int indicatorType;
    @JSONField(serialize = false)
    public int subTabType;
    public String poster; //cover               封面

    public String name;
    public boolean vip;

    //模板的类型可能是用户自己和官方
    public static final int FFConfigType_USER = 1;
    public static final int FFConfigType_OFC = 2;
    /**
     * New items start as user templates until type is set otherwise.
     */
    public int type = FFConfigType_USER;//模板文件的分类


    public BorderConfig borderConfig;
    public InsetConfig insetConfig;
    public FilterConfig filterConfig;
    public WallConfig wallConfig;
    public FgBgConfig fgBgConfig;

    /** Photo-movie templates: the length of one picture in ms, the music to go with it, and the timeline kind. */
    @JSONField(serialize = false)
    public int recommendDuration;
    @JSONField(serialize = false)
    public String recommendMusicName;
    @JSONField(serialize = false)
    public TransitionFactory.Config config;

    public TemplateItem() {
    }

    /**
     * Null gives false and a template-level vip flag gives true at once; otherwise the parts are
     * checked in order, skipping any null part or null item, and the first VIP item found returns
     * true.
     */
    public static boolean hasVipResourceForConfig(@Nullable TemplateItem template) {
        if (template == null) {
            return false;
        }

        if (template.vip) {
            return true;
        }

        // With every part null there is no item left that could be VIP.
        if (!template.hasValue()) {
            return false;
        }


        if (template.borderConfig != null && template.borderConfig.config != null && template.borderConfig.config.vip) {
            return true;
        }

        if (template.insetConfig != null && template.insetConfig.config != null && template.insetConfig.config.vip) {
            return true;
        }

        if (template.filterConfig != null && template.filterConfig.config != null && template.filterConfig.config.vip) {
            return true;
        }

        if (template.wallConfig != null && template.wallConfig.config != null && template.wallConfig.config.isVip()) {
            return true;
        }

        // For the foreground/background part, either the background item or the template colour
        // item being VIP is enough.
        return template.fgBgConfig != null &&
                ((template.fgBgConfig.bgColor != null && template.fgBgConfig.bgColor.vip) ||
                        (template.fgBgConfig.fgColorModel != null && template.fgBgConfig.fgColorModel.vip));
    }


    public String createUploadJson() {
        return JSON.toJSONString(this);
    }

    public boolean hasValue() {
        return borderConfig != null
                || insetConfig != null
                || filterConfig != null
                || wallConfig != null
                || fgBgConfig != null;
    }
}
