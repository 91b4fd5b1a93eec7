// Stand-in for the familiars API (the mod that loads this one): the base of every familiar entity: it keeps its owner's UUID, follows the owner at the offsets its subclass gives, cannot be hurt, plays its subclass's sounds and chooses its idle or moving animation (GeckoLib).
package net.eltario.familiarsreimaginedapi.entity.custom;

import java.util.Random;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.SyncFamiliarPosition;
import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.PlayState;
import software.bernie.geckolib3.core.builder.AnimationBuilder;
import software.bernie.geckolib3.core.controller.AnimationController;
import software.bernie.geckolib3.core.event.predicate.AnimationEvent;
import software.bernie.geckolib3.core.manager.AnimationData;
import software.bernie.geckolib3.core.manager.AnimationFactory;

public abstract class BaseFamiliarEntity extends TamableAnimal implements IAnimatable {
    /** Ticks between the familiar's ambient sounds. */
    public static final int AMBIENT_SOUND_INTERVAL = 240;

    /** The entity's own random (the same object as the entity random). */
    protected final Random random;
    private final AnimationFactory factory = new AnimationFactory(this);
    private UUID famOwnerUUID;
    private ResourceLocation familiarId;
    private boolean movingNow;

    protected BaseFamiliarEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
        this.random = this.f_19796_;
    }

    /** Attributes every familiar entity type gets: 20 health, a walking speed, a follow range. */
    public static AttributeSupplier setAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22277_, 16.0)
                .m_22265_();
    }

    // ---- owner -------------------------------------------------------------------------------

    public UUID getFamOwnerUUID() {
        return famOwnerUUID;
    }

    public void setFamOwnerUUID(UUID ownerUUID) {
        this.famOwnerUUID = ownerUUID;
        this.m_21816_(ownerUUID);
    }

    public void setFamiliarId(ResourceLocation familiarId) {
        this.familiarId = familiarId;
    }

    /** The owner when they are in this familiar's level. */
    public Player getFamOwner() {
        return famOwnerUUID == null || this.f_19853_ == null ? null : this.f_19853_.m_46003_(famOwnerUUID);
    }

    // ---- subclass hooks ----------------------------------------------------------------------

    public String getIdleAnimationName() {
        return "idle";
    }

    protected String getMovingAnimationName() {
        return getIdleAnimationName();
    }

    protected abstract SoundEvent getCustomAmbientSound();

    protected abstract SoundEvent getCustomHurtSound();

    protected abstract SoundEvent getCustomDeathSound();

    /** Offset to the owner's side (turned with the owner's facing). */
    protected double getXOffset() {
        return 1.0;
    }

    /** Height above the owner's feet. */
    protected double getYOffset() {
        return 1.3;
    }

    /** Offset behind the owner. */
    protected double getZOffset() {
        return 1.3;
    }

    public double getFollowXOffset() {
        return getXOffset();
    }

    public double getFollowYOffset() {
        return getYOffset();
    }

    public double getFollowZOffset() {
        return getZOffset();
    }

    // ---- behaviour ---------------------------------------------------------------------------

    @Override
    public void m_8119_() {
        Vec3 before = this.m_20182_();
        super.m_8119_();
        if (this.f_19853_ != null && !this.f_19853_.f_46443_ && famOwnerUUID != null) {
            Player owner = getFamOwner();
            if (owner == null) {
                // The owner left this level: the familiar goes with them.
                this.m_146870_();
                return;
            }
            new SyncFamiliarPosition().updatePositionRelativeToPlayer(this, owner, getXOffset(), getYOffset(), getZOffset());
            if (this.f_19797_ > 0 && this.f_19797_ % AMBIENT_SOUND_INTERVAL == 0) {
                playFamiliarSound(getCustomAmbientSound());
            }
        }
        Vec3 after = this.m_20182_();
        double dx = after.f_82479_ - before.f_82479_;
        double dy = after.f_82480_ - before.f_82480_;
        double dz = after.f_82481_ - before.f_82481_;
        movingNow = dx * dx + dy * dy + dz * dz > 1.0E-4;
    }

    /** Familiars cannot be hurt; the hurt sound still plays. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.f_19853_ != null && !this.f_19853_.f_46443_) {
            playFamiliarSound(getCustomHurtSound());
        }
        return false;
    }

    /** Plays one of the familiar's sounds at it. */
    public void playFamiliarSound(SoundEvent sound) {
        if (sound != null && this.f_19853_ instanceof ServerLevel) {
            MethodCreationFactory.playSound(this, sound, 1.0F, 1.0F);
        }
    }

    // ---- save --------------------------------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (famOwnerUUID != null) tag.m_128362_("FamOwner", famOwnerUUID);
        if (familiarId != null) tag.m_128359_("FamiliarId", familiarId.toString());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("FamOwner")) setFamOwnerUUID(tag.m_128342_("FamOwner"));
        if (tag.m_128441_("FamiliarId")) familiarId = new ResourceLocation(tag.m_128461_("FamiliarId"));
    }

    // ---- GeckoLib ----------------------------------------------------------------------------

    private <E extends IAnimatable> PlayState predicate(AnimationEvent<E> event) {
        String name = event.isMoving() || movingNow ? getMovingAnimationName() : getIdleAnimationName();
        event.getController().setAnimation(new AnimationBuilder().addAnimation(name, true));
        return PlayState.CONTINUE;
    }

    @Override
    public void registerControllers(AnimationData data) {
        data.addAnimationController(new AnimationController<>(this, "controller", 5, this::predicate));
    }

    @Override
    public AnimationFactory getFactory() {
        return factory;
    }
}
