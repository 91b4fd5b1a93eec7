// Stand-in for Minecraft (net.minecraft): a crossbow; a loaded one keeps its charge in the stack's tag.

package net.minecraft.world.item;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.InteractionHand;
import net.minecraft.nbt.CompoundTag;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }

    /** isCharged: kept in the stack's tag as "Charged". */
    public static boolean m_40932_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_("Charged");
    }

    /** setCharged */
    public static void m_40884_(ItemStack stack, boolean charged) {
        stack.m_41784_().m_128379_("Charged", charged);
    }

    /**
     * performShooting: a charged crossbow fires one arrow along the shooter's aim (or at a mob's
     * target), with the given speed; the spread is ignored (no randomness in aim here).
     */
    public static void m_40887_(Level level, LivingEntity shooter, InteractionHand hand, ItemStack crossbow, float velocity, float inaccuracy) {
        if (level.f_46443_) {
            return;
        }
        // This always fires one new arrow and ignores what was loaded. Minecraft fires the loaded
        // projectiles, three with multishot, and wears the crossbow.
        Arrow arrow = new Arrow(level, shooter);
        arrow.m_36762_(true);
        Vec3 aim;
        if (shooter instanceof CrossbowAttackMob && shooter instanceof Mob mob && mob.m_5448_() != null) {
            LivingEntity target = mob.m_5448_();
            double dx = target.m_20185_() - shooter.m_20185_();
            double dz = target.m_20189_() - shooter.m_20189_();
            double dy = target.m_20227_(0.3333333333333333D) - arrow.m_20186_() + Math.sqrt(dx * dx + dz * dz) * 0.2D;
            aim = new Vec3(dx, dy, dz);
        } else {
            aim = shooter.m_20252_(1.0F);
        }
        arrow.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, velocity, inaccuracy);
        level.m_7967_(arrow);
        if (shooter instanceof CrossbowAttackMob crossbowMob) {
            crossbowMob.m_5847_();
        }
        m_40884_(crossbow, false);
    }
}
