/*
 * Defines a spider summon that adds a single melee attack goal to the standard summon goals and
 * returns 300 from getDefaultLifetime. Tick, interaction, targeting, damage filtering and saving
 * go through the same summon helpers the skeleton uses. On the side where f_46443_ is false, the
 * glow effect is reapplied whenever it is missing, and loading saved data reruns m_8099_ there.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability.summons;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarSummon;

public class SpiderMinionEntity extends Spider implements IFamiliarSummon {

    public SpiderMinionEntity(EntityType<? extends Spider> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.m_21153_(this.m_21233_());
    }

    /**
     * Starts from Monster's base supplier and overrides three attribute values.
     */
    public static AttributeSupplier setAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 12.0D)
                .m_22268_(Attributes.f_22279_, 0.35D)
                .m_22268_(Attributes.f_22281_, 3.0D)
                .m_22265_();
    }

    @Override
    protected void m_8099_() {
        registerStandardGoals();
        // Priority 2, speed 1.0 and the boolean true, while the skeleton's melee goal passes
        // false.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0D, true));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        clearDeadTarget();
        handleTick();

        // Glow upkeep runs after handleTick, and only when f_46443_ is false and the effect is
        // absent.
        if (!this.f_19853_.f_46443_ && !this.m_21023_(MobEffects.f_19619_)) {
            EffectCreationFactory.applyGlowingEffect(this, Integer.MAX_VALUE, 0);
        }
    }

    // IFamiliarSummon customization methods
    @Override
    public int getDefaultLifetime() {
        return 300;
    }

    @Override
    public String getDismissMessage(Player player) {
        return "§5Dismissed spider minion!";
    }

    @Override
    public SoundEvent getDismissSound() {
        return SoundEvents.f_12433_;
    }

    @Override
    public ParticleOptions getDismissParticle() {
        return ParticleTypes.f_123790_;
    }

    @Override
    public ParticleOptions getTeleportParticle() {
        return ParticleTypes.f_123790_;
    }

    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitPos, InteractionHand hand) {
        return handleInteraction(player, hitPos, hand);
    }

    // Override targeting methods
    @Override
    public boolean m_7307_(Entity entity) {
        // Unlike SkeletonTrioEntity, other spiders are not automatically allies; only the shared
        // check or the parent decides.
        return isAlliedToEntity(entity) || super.m_7307_(entity);
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        return canAttackTarget(target) && super.m_6779_(target);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return !shouldPreventDamageFrom(source.m_7639_()) && super.m_6469_(source, amount);
    }

    @Override
    public void m_6703_(LivingEntity target) {
        // Revenge targeting relies only on shouldPreventRevengeTarget, with no exception for other
        // spiders.
        if (!shouldPreventRevengeTarget(target)) {
            super.m_6703_(target);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        saveAdditionalData(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        readAdditionalData(tag);
        // m_8099_ is rerun after the saved data is read, only when m_5776_ is false; the selectors
        // are not cleared first here.
        if (!this.f_19853_.m_5776_()) {
            m_8099_();
        }
    }
}
