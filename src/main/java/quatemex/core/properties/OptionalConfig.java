/*
 * Marks a public static field that PropertiesLoader fills from the property with the same name,
 * when that property is present.
 */
package quatemex.core.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OptionalConfig {
    String value() default "";
}
