// Stand-in for the familiars API (the mod that loads this one): marks a familiar class (its id) and, on methods, which familiar, ability slot and unlock rules a quest or ability belongs to.
package net.eltario.familiarsreimaginedapi.familiars.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Repeatable(FamiliarsDefinitionContainer.class)
public @interface FamiliarsDefinition {
    /** "namespace:path"; empty on a method means the familiar of the declaring class. */
    String familiarID() default "";

    int xpLevelCost() default 0;

    /** On a quest method: finishing this quest unlocks the familiar. */
    boolean questUnlocksFamiliar() default false;

    /** On a quest method: finishing this quest unlocks that ability slot (0 = none). */
    int questUnlocksSlot() default 0;

    /** On an ability method: the slot it fills (0 = none). */
    int abilitySlot() default 0;

    boolean slotUnlockedByDefault() default true;
}
