/*
 * Runtime-readable annotation for types and fields that names a class, with a flag that is true
 * unless set.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface NullSafeClassRef
{
    public abstract Class<?> value();

    public abstract boolean nullSafe() default true;
}
