/*
 * Holds one promotional banner's image and link in static fields. loadActivityBanner fills them
 * from JSON and posts an EventBus event, after which hasActivityBanner gates display,
 * loadActivityImage draws the image with Glide and openActivityUrl opens the link.
 */
package app.support;

import android.content.Context;
import android.widget.ImageView;

import org.greenrobot.eventbus.EventBus;

import com.bumptech.glide.Glide;
import com.seldalia.cloudbrush3.web.ExternalWebActivity;

import event.EventMessage;

import org.json.JSONObject;

public class ActivityBanner {

    public static String activityImage;
    public static String activityUrl;

    public static void openActivityUrl() {
        if (activityUrl != null && !activityUrl.equals("")) {
            ExternalWebActivity.openUrl(activityUrl);
        }
    }

    public static boolean hasActivityBanner() {
        return activityImage != null && !"".equals(activityImage)
                && activityUrl != null && !"".equals(activityUrl);
    }

    public static void loadActivityBanner(JSONObject jsonObject) {
        // optString yields an empty string for a missing key, which hasActivityBanner treats as no
        // banner.
        activityImage = jsonObject.optString("activityImage");
        activityUrl = jsonObject.optString("activityUrl");
        EventBus.getDefault().post(EventMessage.create(501));
    }

    public static void loadActivityImage(Context context, ImageView imageView) {
        Glide.with(context).load(activityImage).into(imageView);
    }
}
