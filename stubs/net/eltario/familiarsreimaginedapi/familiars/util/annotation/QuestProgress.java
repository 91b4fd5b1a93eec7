// Stand-in for the familiars API (the mod that loads this one): the target (and display start) of a quest method.
package net.eltario.familiarsreimaginedapi.familiars.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface QuestProgress {
    int targetInt() default 1;

    int currentInt() default 0;

    String targetString() default "";

    /** Progress is shown as "current x target" with the target string. */
    boolean IntxInt_String() default false;
}
