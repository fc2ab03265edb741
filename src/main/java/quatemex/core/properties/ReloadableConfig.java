/*
 * Marks a field that PropertiesLoader also updates when it loads with reload set. Unmarked fields
 * are skipped then.
 */
package quatemex.core.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ReloadableConfig {
}
