// Stand-in for the Umeng push SDK (U-Push) (not on Maven Central). Called members only.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithNotificationMessage(Context context, UMessage message) {
    }
}
