/*
 * Marks a config field whose value is the result of the public no-argument method named by value,
 * which PropertiesLoader calls instead of reading the properties file.
 */
package quatemex.core.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface GeneratableConfig {
    String value();
    double min() default 0;
    double max() default Long.MAX_VALUE;
}
