/*
 * Queues events raised by native code and delivers them to JavaScript as RCTEvent device events
 * once the JS side has called execute. sendMessage converts a HashMap payload into a WritableMap
 * and appends a type/payload event to a static list, which is shared under a lock. It then asks
 * the most recently constructed module to flush. Until execute sets rnHasInit, events stay queued;
 * execute then emits every queued event in order and clears the list.
 */
package com.torvalio;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class RCTCommonBridge extends ReactContextBaseJavaModule {

    /**
     * Static, so events sent before any module instance exists are kept. Every access synchronizes
     * on the list itself.
     */
    static private List<Object> actions = new ArrayList<>();

    /**
     * The last constructed module. sendMessage flushes through it and only queues while it is
     * null.
     */
    private static RCTCommonBridge instance;
    private ReactApplicationContext reactContext;
    private static final String RCT_EVENT_NAME = "RCTEvent";

    private Boolean rnHasInit = false;

    public RCTCommonBridge(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);

        instance = this;

        this.reactContext = reactContext;
    }

    static public void sendMessage(String type, HashMap<String, Object> payload) {
        WritableMap event = Arguments.createMap();

        WritableMap _payload = RCTCommonBridge.createWritableMapFromHashMap(payload);

        event.putString("type", type);
        event.putMap("payload", _payload);

        synchronized (actions) {
            actions.add(event);
        }
        if (instance != null) {
            instance.requestSendEvent();
        }
    }

    @Nonnull
    @Override
    public String getName() {
        return "CommonBridge";
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();

        constants.put("RCT_EVENT", RCT_EVENT_NAME);

        return constants;
    }

    @ReactMethod
    public void execute(Callback cb) {
        if (cb != null) {
            // Replies with a null first argument and a status string, then marks JS as ready and
            // flushes anything queued so far.
            cb.invoke(null, "CommonBridge for Android executing...");
        }

        this.RNhasInit();
    }

    @ReactMethod
    public void triggerEvent(String name, ReadableMap payload, Promise promise) {
        if (name != null) {
            // Resolves with the given name; the payload is not read.
            promise.resolve(name);
        } else {
            promise.reject(new Error("There were no events"));
        }
    }

    private void requestSendEvent() {
        // Before execute runs, events stay queued for the flush that RNhasInit performs.
        if (!rnHasInit) {
            return;
        }
        sendAllEvents();
    }
    private void RNhasInit() {
        rnHasInit = true;
        sendAllEvents();
    }
    private void sendAllEvents() {
        // Emits in insertion order while holding the lock, so an event added by a concurrent
        // sendMessage cannot land between emitting and clearing and be lost.
        synchronized (actions) {
            for (Object event : actions) {
                this.reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(RCT_EVENT_NAME, event);
            }
            actions.clear();
        }
    }


    public static WritableMap createWritableMapFromHashMap(HashMap<String, Object> data) {
        WritableMap writableMap = Arguments.createMap();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Dispatches on the exact runtime class name. Other types, such as Long, Float or
            // other map classes, are skipped, so {count: 3L} yields an empty map. A null value
            // throws NullPointerException at getClass.
            switch (value.getClass().getName()) {
                case "java.lang.Boolean":
                        writableMap.putBoolean(key, (Boolean) value);
                    break;
                case "java.lang.Integer":
                    writableMap.putInt(key, (Integer)  value);
                    break;
                case "java.lang.Double":
                    writableMap.putDouble(key, (Double)  value);
                    break;
                case "java.lang.String":
                    writableMap.putString(key, (String)  value);
                    break;
                case "com.facebook.react.bridge.WritableNativeMap":
                    writableMap.putMap(key, (WritableMap)  value);
                    break;
            }
        }
        return writableMap;
    }
}
