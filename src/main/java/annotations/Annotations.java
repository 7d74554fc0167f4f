package annotations;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解信息
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Annotations {
    /**
     * 用于声明需要排除的注解类型
     */
    @Target(value = {ElementType.TYPE, ElementType.METHOD})
    @Retention(RetentionPolicy.CLASS)
    @interface Exclude {
        /**
         * 要排除的注解类型
         * @return 要排除的注解类
         */
        Class<? extends Annotation>[] exclude() default {};
    }
    
    /**
     * 类型标记
     */
    @Target(value = {ElementType.TYPE})
    @Retention(RetentionPolicy.CLASS)
    @interface TypeMarker {
    
    }
}
