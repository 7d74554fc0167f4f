/*
 * Callback taking an enabled flag plus a flag for whether the user caused it.
 */
package callback2;

public interface ToggleListener {
    void onToggle(boolean enabled, boolean fromUser);
}
