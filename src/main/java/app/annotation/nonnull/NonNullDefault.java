/*
 * Runtime class annotation that, through the JSR-305 TypeQualifierDefault meta-annotation, makes
 * fields, method return values and parameters inside the annotated class non-null by default for
 * analysis tools.
 */
package app.annotation.nonnull;

import com.google.common.annotations.GwtCompatible;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.Nonnull;
import javax.annotation.meta.TypeQualifierDefault;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Nonnull
@TypeQualifierDefault({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@GwtCompatible
public @interface NonNullDefault {
}
