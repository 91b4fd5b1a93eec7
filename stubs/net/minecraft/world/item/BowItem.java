// Stand-in for Minecraft (net.minecraft): a bow.

package net.minecraft.world.item;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Item.Properties properties) {
        super(properties);
    }

    /** getPowerForTime: how far the bow is drawn (0..1) after that many ticks of use. */
    public static float m_40661_(int useTicks) {
        float f = (float) useTicks / 20.0F;
        f = (f * f + f * 2.0F) / 3.0F;
        return Math.min(f, 1.0F);
    }

    /**
     * releaseUsing: a player lets go of the drawn bow ({@code timeLeft} of its hour-long use
     * left). Forge's ArrowLooseEvent may cancel the shot; a shot drawn at least a little looses an
     * arrow along the player's aim (critical when fully drawn) and uses up one arrow unless the
     * player is in creative mode.
     */
    public void m_5551_(ItemStack bow, Level level, LivingEntity user, int timeLeft) {
        if (!(user instanceof Player player)) {
            return;
        }
        ItemStack ammo = player.m_6298_(bow);
        boolean creative = player.m_150110_().f_35937_;
        if (MinecraftForge.EVENT_BUS.post(new ArrowLooseEvent(player)) || (!creative && ammo.m_41619_())) {
            return;
        }
        float power = m_40661_(72000 - timeLeft);
        if (power < 0.1F) {
            return;
        }
        if (!level.f_46443_) {
            // Always a plain Arrow here, while Minecraft asks the ammo's arrow item, so spectral
            // and tipped ammo fly as such.
            AbstractArrow arrow = this.customArrow(new Arrow(level, player));
            Vec3 aim = player.m_20252_(1.0F);
            arrow.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, power * 3.0F, 1.0F);
            if (power == 1.0F) {
                arrow.m_36762_(true);
            }
            level.m_7967_(arrow);
        }
        if (!creative && !ammo.m_41619_()) {
            ammo.m_41774_(1);
        }
    }

    /** customArrow (Forge): lets a bow change the arrow it shoots; a plain bow keeps it. */
    public AbstractArrow customArrow(AbstractArrow arrow) {
        return arrow;
    }
}
