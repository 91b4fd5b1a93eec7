// Stand-in for the familiars API (the mod that loads this one): marks a method as an ability: "potion" (puts potionEffect on the player while summoned), "hotkey", "ultimate", "ticking", "custom".
package net.eltario.familiarsreimaginedapi.familiars.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AbilityCategory {
    String value();

    /** Effect id "namespace:path" in the mob effect registry (potion abilities). */
    String potionEffect() default "";

    int amplifier() default 0;

    /** Cooldown in game ticks (hotkey abilities). */
    int cooldown() default 0;

    /** The method runs every player tick while the familiar is summoned. */
    boolean ticking() default false;
}
