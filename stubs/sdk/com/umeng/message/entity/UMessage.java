// Stand-in for the Umeng push SDK (U-Push) (not on Maven Central). Called members only.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public static final String NOTIFICATION_GO_APP = "go_app";
    public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

    public String after_open = NOTIFICATION_GO_APP;
    public Map<String, String> extra = new HashMap<>();
}
