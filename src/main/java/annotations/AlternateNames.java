/*
 * Runtime-retained annotation for fields and methods that carries one required name plus an
 * optional list of alternate names.
 */
package annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AlternateNames
{
    // Empty unless set.
    abstract String[] alternate() default {};
    abstract String value();
}
