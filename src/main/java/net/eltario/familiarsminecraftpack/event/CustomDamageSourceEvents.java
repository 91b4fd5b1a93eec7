/*
 * Defines two damage sources that are each tied to the Player passed in. Each one reports a fixed
 * identifier string that matches the one given to its super constructor.
 */
package net.eltario.familiarsminecraftpack.event;

import net.minecraft.world.damagesource.EntityDamageSource;
import net.minecraft.world.entity.player.Player;

public class CustomDamageSourceEvents {

    public static class DamageSourceMyceliumConsumption extends EntityDamageSource {
        public DamageSourceMyceliumConsumption(Player player) {
            super("myceliumConsumption", player);
            // The mycelium source chains m_19382_ on the result of m_19380_, while the boss-slam
            // source below calls m_19380_ alone.
            m_19380_().m_19382_();
        }

        /**
         * Returns the same literal that was passed to super, so edit both strings together to keep
         * the two identifiers in step.
         */
        @Override
        public String m_19385_() {
            return "myceliumConsumption";
        }
    }

    public static class DamageSourceBossSlam extends EntityDamageSource {
        public DamageSourceBossSlam(Player player) {
            super("bossSlam", player);
            m_19380_();
        }

        @Override
        public String m_19385_() {
            return "bossSlam";
        }
    }
}
