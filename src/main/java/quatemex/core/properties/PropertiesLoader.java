/*
 * Fills a class's public static fields from a properties file, steered by annotations. load reads
 * the file, creates one instance of the class to call parser methods on, then walks the public
 * fields marked GeneratableConfig or OptionalConfig. On reload it skips fields without
 * ReloadableConfig. Generatable fields take the result of a no-argument method. Optional fields
 * take the property named after the field, converted by the OptionInitMethod parser or by
 * parseMap. A field that cannot be set is logged and keeps its current value.
 */
package quatemex.core.properties;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import quatemex.api.entity.Localization;
import quatemex.api.logging.ILoggingService;
import quatemex.spi.QuateMexSPI;

public class PropertiesLoader {
    /**
     * Converters are keyed by field type, boxed and primitive alike. A Set field becomes a HashSet
     * of the raw ';'-separated strings.
     */
    private static final Map<Class<?>, Function<String, ?>> parseMap = new HashMap<>();
    static {
        parseMap.put(Integer.class, Integer::parseInt);
        parseMap.put(int.class, Integer::parseInt);

        parseMap.put(Short.class, Short::parseShort);
        parseMap.put(short.class, Short::parseShort);

        parseMap.put(Float.class, Float::parseFloat);
        parseMap.put(float.class, Float::parseFloat);

        parseMap.put(Double.class, Double::parseDouble);
        parseMap.put(double.class, Double::parseDouble);

        parseMap.put(Long.class, Long::parseLong);
        parseMap.put(long.class, Long::parseLong);

        parseMap.put(Boolean.class, Boolean::parseBoolean);
        parseMap.put(boolean.class, Boolean::parseBoolean);

        parseMap.put(String.class, s -> s);
        parseMap.put(Character.class, s -> s.charAt(0));
        parseMap.put(char.class, s -> s.charAt(0));
        parseMap.put(Byte.class, Byte::parseByte);
        parseMap.put(byte.class, Byte::parseByte);
        parseMap.put(Localization.class, Localization::fromIso);
        parseMap.put(Set.class, s -> new HashSet<>(Arrays.asList(s.split(";"))));
    }

    public static void load(String fileAddr, Class<?> propClass, boolean reload) throws Exception {
        Properties properties = new Properties();

        // An unreadable file throws out of load before any field changes.
        try (InputStream input = new FileInputStream(fileAddr)) {
            properties.load(input);
        }

        // This needs a public no-argument constructor, and the instance serves only as the target
        // for the parser methods.
        Object instance = propClass.newInstance();

        Stream.of(propClass.getFields())
                .filter(f -> f.isAnnotationPresent(GeneratableConfig.class) || f.isAnnotationPresent(OptionalConfig.class))
                .forEach(f -> {
                    try {
                        if (reload && !f.isAnnotationPresent(ReloadableConfig.class)) {
                            return;
                        }
                        if (f.isAnnotationPresent(GeneratableConfig.class)) {
                            // For a static field, Field.set ignores the object argument, so
                            // passing the Class here still works.
                            f.set(propClass, propClass.getMethod(f.getAnnotation(GeneratableConfig.class).value()).invoke(instance));
                        } else {
                            // The key is the Java field name with exact case, and a missing key
                            // leaves the field at its current value.
                            String configVal = properties.getProperty(f.getName(), null);
                            if (configVal != null) {
                                if (f.isAnnotationPresent(OptionInitMethod.class)) {
                                    f.set(propClass,
                                            propClass.getMethod(f.getAnnotation(OptionInitMethod.class).value(), String.class).invoke(instance, configVal));
                                } else {
                                    f.set(propClass, parseValue(configVal, f.getType()));
                                }
                            }
                        }
                    } catch (Exception ignored) {
                        // Reflective calls wrap parser exceptions in InvocationTargetException,
                        // which this catch also takes. With no logging service, the failure passes
                        // silently.
                        ILoggingService logger = QuateMexSPI.getQuateMexService().getLoggingService();
                        if (logger != null) {
                            logger.getBasicLogger().log("Can not parse config param '{}'. Default value will be applied.", f.getName());
                        }
                    }
                });
    }

    /**
     * Types without an entry, such as enums other than Localization, throw ClassCastException,
     * which load logs. Booleans are lenient: "yes" gives false without an error, while "abc" for
     * an int throws NumberFormatException.
     */
    @SuppressWarnings("unchecked")
    private static <T> T parseValue(String value, Class<T> clazz) {
        Function<String, T> caster = (Function<String, T>) parseMap.get(clazz);
        if (caster == null)
            throw new ClassCastException(clazz + " cannot be casted from a string.");

        return caster.apply(value);
    }
}
