/*
 * Groups string keys, a string prefix and int values as constants in nested interfaces.
 */
package constants;

/**
 * mcs配置类，定义mcs所需要的配置值
 */
public class McsConfig {
    /**
     * 定义mcs用到的key
     */
    public interface McsKeys {
        String IS_MCS = "isMcs";
        String CLIENT_STATISTIC_DATA = "clientStatisticData";

        String SORT_ARRAY = "SORT_ARRAY";

        int SORT_ARRAY_TYPE = 3;

    }

    /**
     * 定义mcs所用到的数值
     */
    public interface McsLimits {
        int CONST_20 = 20;

        int CONST_23 = 23;

        int CONST_24 = 24;

        int CONST_26 = 26;

        int CONST_30 = 30;
    }

    /**
     * 定义mcs用到的前缀及特别指定的数值
     */
    public interface McsPrefixes {
        /**
         * 4 × 1024 = 4096.
         */
        int SIZE_4096 = 4 * 1024;

        String PREFIX = "mcs.";
        /**
         * Built from PREFIX, so the value is "mcs.enable.".
         */
        String ENABLE_PREFIX = PREFIX + "enable.";
    }
}
