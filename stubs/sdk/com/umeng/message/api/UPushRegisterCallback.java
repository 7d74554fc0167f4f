// Stand-in for the Umeng push SDK (U-Push) (not on Maven Central). Called members only.
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String desc);
}
