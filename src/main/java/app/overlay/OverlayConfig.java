/*
 * Empty WAMConfig subclass giving overlay configs their own type.
 */
package app.overlay;

import com.dalvevel.cloudbrushcore.components.move_panel.WAMConfig;

public class OverlayConfig extends WAMConfig {}
