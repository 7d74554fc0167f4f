package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 将某个类绑定到某个枚举
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface EnumBinding {
    /**
     * 定义要绑定到的枚举
     * @return 枚举类型
     */
    Class<? extends Enum<?>> value();
}
