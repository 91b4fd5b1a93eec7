// Stand-in for the familiars API (the mod that loads this one): how an ability is shown in the familiar menu.
package net.eltario.familiarsreimaginedapi.familiars.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AbilityFormat {
    int color() default 0xFFFFFF;

    String targetString() default "";

    int targetInt() default 0;

    boolean stringFirst() default false;
}
