// Stand-in for the familiars API (the mod that loads this one): names the method (same class) that runs alongside this ability, e.g. the ready indicator of a hotkey.
package net.eltario.familiarsreimaginedapi.familiars.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LinkedAbilities {
    String primed() default "";
}
