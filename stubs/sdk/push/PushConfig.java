// Stand-in for the push SDK's smart-push switch (not on Maven Central). Keeps the value; no push service runs.
package push;

public final class PushConfig {
    private static volatile boolean smartPushClosed;

    private PushConfig() {
    }

    public static void setSmartPushClosed(boolean closed) {
        smartPushClosed = closed;
    }

    public static boolean isSmartPushClosed() {
        return smartPushClosed;
    }
}
