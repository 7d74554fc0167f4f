/*
 * Lists push type strings as constants inside a source-retained annotation type, which serves here
 * as a holder for them.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 定义推送指令
 */
public class PushCommands {
    /**
     * 定义推送类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PushTypes {
        String PUSH_REGISTER = "push_register";
        String PUSH_TRANSMIT = "push_transmit";
        String PUSH_NO_SHOW_BY_FOLD = "push_no_show_by_fold";

        String PUSH_DELETE_BY_FOLD = "push_delete_by_fold";
    }
}
