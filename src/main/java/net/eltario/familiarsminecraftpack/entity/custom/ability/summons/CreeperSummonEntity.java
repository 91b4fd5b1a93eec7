/*
 * A creeper summon that hands most of its rules to the IFamiliarSummon helpers. On the server,
 * each m_8119_ call runs the parent, clears a dead target, calls handleTick and writes
 * "CreeperSummonActive" into persistent data. m_142687_ and m_6667_ remove that key before their
 * parent versions run. Damage, revenge targets, attack checks and alliances are filtered through
 * the interface methods, and interaction goes to handleInteraction.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarSummon;

public class CreeperSummonEntity extends Creeper implements IFamiliarSummon {
    
    public CreeperSummonEntity(EntityType<? extends Creeper> entityType, Level level) {
        super((EntityType)entityType, level);
    }
    
    /**
     * Builds on Mob.m_21552_ with 20.0 for f_22276_ and 0.25 for f_22279_.
     */
    public static AttributeSupplier setAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22265_();
    }
    
    /**
     * There is no registration flag here, so each call, including the one from m_7378_ after
     * loading, invokes registerStandardGoals again.
     */
    protected void m_8099_() {
        this.registerStandardGoals();
    }
    
    public void m_8119_() {
        super.m_8119_();
        this.clearDeadTarget();
        if (!this.f_19853_.f_46443_) {
            this.handleTick();
            // The key is rewritten on every server-side call, so it stays present for as long as
            // m_8119_ keeps running.
            this.getPersistentData().m_128379_("CreeperSummonActive", true);
        }
        
    }
    
    public void m_142687_(RemovalReason reason) {
        this.getPersistentData().m_128473_("CreeperSummonActive");
        super.m_142687_(reason);
    }
    
    public void m_6667_(DamageSource damageSource) {
        this.getPersistentData().m_128473_("CreeperSummonActive");
        super.m_6667_(damageSource);
    }
    
    public boolean m_6469_(DamageSource source, float amount) {
        // A cause rejected by shouldPreventDamageFrom makes the hit return false before the parent
        // sees it.
        if (this.shouldPreventDamageFrom(source.m_7639_())) {
            return false;
        } else {
            return super.m_6469_(source, amount);
        }
    }
    
    public void m_6703_(LivingEntity entity) {
        if (!this.shouldPreventRevengeTarget(entity)) {
            super.m_6703_(entity);
        }
        
    }
    
    /**
     * Both the interface check and the parent's m_6779_ must accept the target.
     */
    public boolean m_6779_(LivingEntity target) {
        return this.canAttackTarget(target) && super.m_6779_(target);
    }
    
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        this.saveAdditionalData(tag);
    }
    
    /**
     * Goals are registered only after readAdditionalData has restored the summon's data, and only
     * when m_5776_ is false.
     */
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.readAdditionalData(tag);
        if (!this.f_19853_.m_5776_()) {
            this.m_8099_();
        }
        
    }
    
    public String getDismissMessage(Player player) {
        return "Dismissed your explosive companion!";
    }
    
    public SoundEvent getDismissSound() {
        return SoundEvents.f_11835_;
    }
    
    public ParticleOptions getDismissParticle() {
        return ParticleTypes.f_123762_;
    }
    
    public ParticleOptions getTeleportParticle() {
        return ParticleTypes.f_123744_;
    }
    
    public InteractionResult m_7111_(Player player, Vec3 hitVector, InteractionHand hand) {
        return this.handleInteraction(player, hitVector, hand);
    }
    
    public boolean m_7307_(Entity entity) {
        return this.isAlliedToEntity(entity) || super.m_7307_(entity);
    }
}
