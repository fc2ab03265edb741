/*
 * Names a public method taking one String that PropertiesLoader invokes to turn a field's raw
 * property text into its value.
 */
package quatemex.core.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OptionInitMethod {
    String value();
}
