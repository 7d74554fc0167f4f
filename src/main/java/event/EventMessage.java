/*
 * Builds event messages that each carry a fixed int code, an int argument that stays 0 unless a
 * (code, arg) path passes one, and a Bundle that may be null and can be replaced later through
 * setData. The many factories and getters are plain aliases of one another.
 */
package event;

import android.os.Bundle;

/**
 * The app's one event-bus message: an int code, an optional int argument and an optional Bundle.
 */
public class EventMessage {

    private final int code;
    /**
     * Only the (code, arg) constructor sets this; every other path leaves it at 0.
     */
    private int arg;
    private Bundle data;

    public EventMessage(int code, Bundle data) {
        this.code = code;
        this.data = data;
    }

    public EventMessage(int code) {
        this(code, null);
    }

    /**
     * Chains to the Bundle constructor, so data starts null before arg is set.
     */
    public EventMessage(int code, int arg) {
        this(code, null);
        this.arg = arg;
    }

    public static EventMessage create(int code) {
        return new EventMessage(code);
    }

    public static EventMessage create(int code, int arg) {
        return new EventMessage(code, arg);
    }

    /**
     * Same result as create(code, arg); of and obtain below do the same.
     */
    public static EventMessage createWithArg(int code, int arg) {
        return new EventMessage(code, arg);
    }

    public static EventMessage of(int code) {
        return new EventMessage(code);
    }

    public static EventMessage of(int code, int arg) {
        return new EventMessage(code, arg);
    }

    public static EventMessage obtain(int code, int arg) {
        return new EventMessage(code, arg);
    }

    public int getCode() {
        return code;
    }

    /**
     * Like getWhat and getEventType, just another name for the code.
     */
    public int getType() {
        return code;
    }

    public int getWhat() {
        return code;
    }

    public int getEventType() {
        return code;
    }

    public Bundle getData() {
        return data;
    }

    public Bundle getBundle() {
        return data;
    }

    public void setData(Bundle data) {
        this.data = data;
    }

    public int getArg() {
        return arg;
    }

    /**
     * Returns arg, so 0 for a message made with only a code.
     */
    public int getId() {
        return arg;
    }

    public int getIntValue() {
        return arg;
    }

    public int getTieId() {
        return arg;
    }

    public int getTargetId() {
        return arg;
    }

    @Override
    public String toString() {
        return "EventMessage{code=" + code + ", arg=" + arg + ", data=" + data + "}";
    }
}
