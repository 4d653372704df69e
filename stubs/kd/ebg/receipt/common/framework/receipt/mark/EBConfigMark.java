// Stand-in for the host platform's config field mark: the bank login setting a field is filled from.
package kd.ebg.receipt.common.framework.receipt.mark;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EBConfigMark {

    String name();

    String configName() default "";

    ConfigDataType dataType() default ConfigDataType.TEXT;

    String[] optionValues() default {};

    String defaultValue() default "";

    boolean required() default false;

    String desc() default "";
}
