// Stand-in for the familiars API (the mod that loads this one): marks a method as a quest handler ("killQuest", "interactionQuest", ...).
package net.eltario.familiarsreimaginedapi.familiars.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface QuestCategory {
    String value();

    int titleColor() default 0xFFFFFF;

    /** The quest is completed by an explicit check (zTRACKER_ManualCompletionCheck) rather than on reaching the target. */
    boolean ManualCompletionCheckItemQuest() default false;
}
