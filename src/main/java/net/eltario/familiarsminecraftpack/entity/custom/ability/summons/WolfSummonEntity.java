package net.eltario.familiarsminecraftpack.entity.custom.ability.summons;

import java.util.UUID;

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
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarSummon;

/**
 * The alpha wolf summoned by the wolf familiar's Pack Tactics. It fights for its owner through the
 * shared summon interface, and its owner can ride it: while ridden it walks where the rider faces
 * (the leap on the rider's jump key is WolfJumpPacket's work).
 */
public class WolfSummonEntity extends Wolf implements IFamiliarSummon {

    /** Share of the movement speed attribute used while carrying a rider. */
    private static final float RIDDEN_SPEED_FACTOR = 0.8F;

    public WolfSummonEntity(EntityType<? extends Wolf> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Only f_22279_ is read back in this class: its 0.35 is the base that m_7023_ scales by
     * RIDDEN_SPEED_FACTOR while the wolf is ridden.
     */
    public static AttributeSupplier setAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22279_, 0.35D)
                .m_22268_(Attributes.f_22281_, 6.0D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22278_, 0.5D)
                .m_22265_();
    }

    @Override
    protected void m_8099_() {
        // Shared goals come from the summon interface first; the bite is added at priority 2.
        registerStandardGoals();
        // GoalSelector runs lower priorities first, so the bite ranks behind any priority 0 or 1
        // goal the interface adds. The 1.2 scales chase speed, and true keeps the chase going when
        // the target is out of sight.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2D, true));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Runs after the vanilla tick, so the summon logic sees the state that tick left behind.
        clearDeadTarget();
        handleTick();
    }

    /**
     * The summon's owner, not the vanilla tame owner, so the renderer's tame check, the Pack
     * Tactics recast and the summon protection all see the player who summoned it.
     */
    @Override
    public UUID m_142504_() {
        // Calls the interface default directly rather than the wolf's own tame-owner lookup. The
        // result may be null, which isOwnedBy allows for.
        return IFamiliarSummon.super.getOwnerUUID();
    }

    private boolean isOwnedBy(Player player) {
        UUID ownerUUID = this.m_142504_();
        // With no owner, no player matches, so nobody can mount through m_6071_.
        return ownerUUID != null && ownerUUID.equals(player.m_142081_());
    }

    /**
     * The rider, when the first passenger is a living entity; null while riderless.
     */
    private LivingEntity getRider() {
        Entity passenger = this.m_146895_();
        // A non-living first passenger counts as no rider, and the wolf then moves on its own.
        return passenger instanceof LivingEntity living ? living : null;
    }

    /**
     * While ridden the wolf turns to the rider's facing and walks on the rider's strafe and forward
     * input, backwards at a quarter of the forward pace; riderless it moves as a normal mob.
     */
    @Override
    public void m_7023_(Vec3 travelVector) {
        LivingEntity rider = getRider();
        if (rider == null) {
            super.m_7023_(travelVector);
            return;
        }
        // The rider's m_146908_ value goes into this and the two fields below, so all three agree
        // within the same tick.
        this.m_146922_(rider.m_146908_());
        this.f_20883_ = this.m_146908_();
        this.f_20885_ = this.m_146908_();
        // Strafe input is halved and reverse input is quartered: forward input of -1.0 becomes
        // -0.25, while positive forward input passes unchanged.
        float strafe = rider.f_20900_ * 0.5F;
        float forward = rider.f_20902_;
        if (forward < 0.0F) {
            forward *= 0.25F;
        }
        // This is recomputed before the super call on every ridden tick: with the base 0.35 it
        // passes 0.28. The vertical part of travelVector is kept as given.
        this.m_7910_((float) this.m_21133_(Attributes.f_22279_) * RIDDEN_SPEED_FACTOR);
        super.m_7023_(new Vec3(strafe, travelVector.f_82480_, forward));
    }

    /**
     * The owner mounts the wolf by using it while not sneaking; every other use falls through to
     * the wolf's own handling.
     */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // This needs an owner match, no sneak and no current rider. Any other use, including a
        // second use while ridden, falls through to the wolf's handling.
        if (isOwnedBy(player) && !player.m_6047_() && getRider() == null) {
            // State changes only when f_46443_ is false, but both branches return SUCCESS, so the
            // use stops here.
            if (!this.f_19853_.f_46443_) {
                // A mount has no business sitting or chasing while carrying its owner.
                this.m_21837_(false);
                this.m_6710_(null);
                player.m_7998_(this, true);
            }
            return InteractionResult.SUCCESS;
        }
        return super.m_6071_(player, hand);
    }

    // IFamiliarSummon customization methods
    @Override
    public String getDismissMessage(Player player) {
        return "Fenrir returns to the pack.";
    }

    @Override
    public SoundEvent getDismissSound() {
        // The howl, as in the summoning sequence.
        return SoundEvents.f_12620_;
    }

    @Override
    public ParticleOptions getDismissParticle() {
        return ParticleTypes.f_123746_;
    }

    @Override
    public ParticleOptions getTeleportParticle() {
        return ParticleTypes.f_123745_;
    }

    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitPos, InteractionHand hand) {
        return handleInteraction(player, hitPos, hand);
    }

    // Override targeting methods
    @Override
    public boolean m_7307_(Entity entity) {
        // Its own rider is never a foe.
        if (entity == this.m_146895_()) return true;
        return isAlliedToEntity(entity) || super.m_7307_(entity);
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        return canAttackTarget(target) && super.m_6779_(target);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // When protection applies, super is skipped and false is returned, so the hit does
        // nothing.
        return !shouldPreventDamageFrom(source.m_7639_()) && super.m_6469_(source, amount);
    }

    @Override
    public void m_6703_(LivingEntity target) {
        // A blocked attacker never reaches super.
        if (!shouldPreventRevengeTarget(target)) {
            super.m_6703_(target);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Summon data is written after the wolf's own data and read back in the same order in
        // m_7378_.
        super.m_7380_(tag);
        saveAdditionalData(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        readAdditionalData(tag);
        // Goals are re-registered after loading on the server side only.
        if (!this.f_19853_.m_5776_()) {
            m_8099_();
        }
    }
}
