/*
 * Defines five fixed step configurations, each an order number with visible and flagged switches,
 * listed in VALUES so that each entry's index equals its order.
 */
package levels;

/**
 * 步骤配置
 */
public class StepConfig {

    public static final StepConfig DEFAULT_CONFIG = new StepConfig(0, true, false);

    @Deprecated
    public static final StepConfig LEGACY_CONFIG = new StepConfig(1, true, true);

    public static final StepConfig DISABLED_CONFIG = new StepConfig(2, false, false);

    public static final StepConfig ALT_CONFIG = new StepConfig(3, true, false);

    public static final StepConfig ALT2_CONFIG = new StepConfig(4, true, false);

    public static final StepConfig[] VALUES = new StepConfig[]{
            (DEFAULT_CONFIG),
            (LEGACY_CONFIG),
            (DISABLED_CONFIG),
            (ALT_CONFIG),
            (ALT2_CONFIG),
    };

    /**
     * The position of the configuration; ALT_CONFIG and ALT2_CONFIG have the same switches and
     * differ only in this value.
     */
    public final int order;
    public final boolean visible;
    public final boolean flagged;

    public StepConfig(int order, boolean visible, boolean flagged) {
        this.order = order;
        this.visible = visible;
        this.flagged = flagged;
    }
}
