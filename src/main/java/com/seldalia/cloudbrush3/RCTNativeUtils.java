/*
 * Provides a React Native module that publishes a per-install identifier as the constant UUID and
 * offers a promise-based encode call. The identifier is read from private shared preferences, or
 * generated and stored there, once in the constructor. getConstants then returns that same map.
 */
package com.seldalia.cloudbrush3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

public class RCTNativeUtils extends ReactContextBaseJavaModule {


    private static final String tag = RCTNativeUtils.class.getName();
    private final Map<String, Object> constants = new HashMap<>();

    public RCTNativeUtils(ReactApplicationContext reactContext) {
        super(reactContext);

        // If the module has no current activity, MainActivity's weak reference is used instead;
        // _getMyUUID needs a non-null activity to reach its preferences.
        Activity activity = getCurrentActivity();
        if (activity == null && MainActivity.currentActivity != null) {
            activity = MainActivity.currentActivity.get();
        }

        constants.put("UUID", _getMyUUID(activity));
    }

    @Override
    public String getName() {
        return "RCTNativeUtils";
    }

    @ReactMethod
    public void encode(String str, Promise promise){
        BrushServerImpl BrushServerImpl = new BrushServerImpl();
        // Both getBytes and new String use the platform default charset, so the encoded bytes are
        // decoded back with the same charset.
        byte[] arr = str.getBytes();
        byte[] enc = BrushServerImpl.encode(arr);
        promise.resolve(new String(enc));
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        return constants;
    }

    private static String _getMyUUID(Activity activity){
        SharedPreferences localSharedPreferences = activity.getSharedPreferences("cloudbrush", Context.MODE_PRIVATE);
        String uuid = localSharedPreferences.getString("uuid", "");
        // A missing key also reads as empty, so the first run generates an id of the form
        // millis-random, such as 123456-789, where the random part is 0 to 1999999999. The
        // synchronous commit makes later instances read the same id back.
        if (uuid.isEmpty()) {
            Random rand = new Random();
            uuid=String.valueOf(System.currentTimeMillis())+"-"+rand.nextInt(2000000000);
            localSharedPreferences.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }
}
