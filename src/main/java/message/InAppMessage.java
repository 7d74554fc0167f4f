package message;

/**
 * The "data" object of /news/inAppMessage, parsed by SessionManager.getInAppMessage with fastjson.
 * No screen of this build reads its fields, so it carries none; unknown JSON keys are ignored.
 */
public class InAppMessage {

    public InAppMessage() {
    }
}
