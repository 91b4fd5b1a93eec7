/*
 * Implements a larger fang attack that waits out a warmup delay on the server, damages living
 * entities in its box once, and has the client play the bite sound and particles. On the server
 * each m_8119_ call lowers warmupDelayTicks. Once that value is negative, event byte 4 is sent one
 * time through m_7605_, and damage lands when the value reaches -8. After that, lifeTicks falls on
 * every third value of m_46467_ until m_146870_ removes the entity. On the client, m_7822_
 * receiving byte 4 sets clientSideAttackStarted. From then on lifeTicks falls on every call,
 * drives the progress value from m_36936_ and fires one particle burst. The owner is held both as
 * a reference and as a UUID so it can be found again after loading from a tag.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.level.Level;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;

public class GiantEvokerFangEntity extends EvokerFangs {
    
    /**
     * Only exposed through getGiantScale; nothing in this class multiplies sizes or damage by it.
     */
    private static final float GIANT_SCALE = 5.0F;
    
    /**
     * Synced flag that m_8097_ registers as false; both constructors then set it true, and it is
     * also written to and read from the tag under "IsGiant".
     */
    private static final EntityDataAccessor<Boolean> IS_GIANT = SynchedEntityData.m_135353_(
            GiantEvokerFangEntity.class, EntityDataSerializers.f_135035_);
    
    /**
     * Server-only countdown; with a delay of 0 the spike event goes out on the first call (value
     * -1) and damage on the eighth (value -8).
     */
    private int warmupDelayTicks;
    private boolean sentSpikeEvent;
    /**
     * Shared name but two clocks: the server lowers it on every third level time value, the client
     * on every call after the spike event.
     */
    private int lifeTicks = 22;
    private boolean clientSideAttackStarted;
    /**
     * Cached result of resolving ownerUUID; it starts null after loading and is filled lazily by
     * m_36947_.
     */
    @Nullable
    private LivingEntity owner;
    @Nullable
    private UUID ownerUUID;
    
    /**
     * Target position and rotation recorded by m_6453_, approached over lerpSteps calls on the
     * client.
     */
    private int lerpSteps;
    private double lerpX;
    private double lerpY;
    private double lerpZ;
    private double lerpYRot;
    private double lerpXRot;
    
    private double walkDist;
    private double walkDistO;
    private float yHeadRot;
    private float yHeadRotO;
    private float yBodyRot;
    private float yBodyRotO;
    
    public GiantEvokerFangEntity(EntityType<? extends EvokerFangs> entityType, Level level) {
        // The unchecked cast is needed because the superclass constructor takes
        // EntityType<EvokerFangs> rather than a wildcard.
        super((EntityType<EvokerFangs>) entityType, level);
        this.f_19804_.m_135381_(IS_GIANT, true);
        this.lifeTicks = 22;
        this.warmupDelayTicks = 0;
        this.sentSpikeEvent = false;
        this.clientSideAttackStarted = false;
    }
    
    /**
     * The rotation argument is in radians and is converted to degrees below; for example, PI/2
     * becomes 90.
     */
    public GiantEvokerFangEntity(Level level, double x, double y, double z, float rotation, int delay, LivingEntity owner) {
        super(ModEntityTypes.GIANT_EVOKER_FANG_ENTITY.get(), level);
        this.warmupDelayTicks = delay;
        // Goes through the override so both the owner reference and its UUID are stored.
        this.m_36938_(owner);
        this.m_146922_(rotation * (180F / (float) Math.PI));
        this.m_6034_(x, y, z);
        this.f_19804_.m_135381_(IS_GIANT, true);
        this.lifeTicks = 22;
        this.sentSpikeEvent = false;
        this.clientSideAttackStarted = false;
    }
    
    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the synced default before the constructor bodies run, which is why the
        // constructors must overwrite it with true.
        this.f_19804_.m_135372_(IS_GIANT, false);
    }
    
    @Override
    public void m_36938_(@Nullable LivingEntity owner) {
        super.m_36938_(owner);
        this.owner = owner;
        // Storing the UUID lets the owner be written to the tag and resolved again later.
        this.ownerUUID = owner == null ? null : owner.m_142081_();
    }
    
    @Nullable
    @Override
    public LivingEntity m_36947_() {
        // Lookup only happens on a ServerLevel. If the UUID matches no entity or a non-living one,
        // the method returns null and the damage is treated as having no owner.
        if (this.owner == null && this.ownerUUID != null && this.f_19853_ instanceof ServerLevel) {
            Entity entity = ((ServerLevel) this.f_19853_).m_8791_(this.ownerUUID);
            if (entity instanceof LivingEntity) {
                this.owner = (LivingEntity) entity;
            }
        }
        return this.owner;
    }
    
    @Override
    public void m_8119_() {
        this.walkDistO = this.walkDist;
        this.f_19860_ = this.m_146909_();
        this.f_19859_ = this.m_146908_();
        this.yHeadRotO = this.yHeadRot;
        this.yBodyRotO = this.yBodyRot;
        
        if (this.f_19853_.f_46443_) {
            // The counter drops before the step. After m_6453_ sets 3 increments, the next two
            // calls move halfway (ratio 1/2) and then fully (ratio 1/1), and the third does
            // nothing.
            this.lerpSteps = Math.max(0, this.lerpSteps - 1);
            if (this.lerpSteps > 0) {
                lerpPositionAndRotationStep(this.lerpSteps, this.lerpX, this.lerpY, this.lerpZ, this.lerpYRot, this.lerpXRot);
            }
        }
        // Moves by current velocity; on the client m_6453_ has zeroed it, so only the
        // interpolation above shifts the entity there.
        this.m_6478_(MoverType.SELF, this.m_20184_());
        boolean debugTime = this.f_19853_.m_46467_() % 60 == 0;
        if (this.f_19853_.f_46443_) {
            if (this.clientSideAttackStarted) {
                this.lifeTicks--;
                // Fires once, eight client calls after the spike event: 24 particles within plus
                // or minus twice the width horizontally, 1.55 to 2.55 above the base, each pushed
                // upward at 0.5 to 1.0.
                if (this.lifeTicks == 14) {
                    for (int i = 0; i < 24; ++i) {
                        double x = this.m_20185_() + (this.f_19796_.nextDouble() * 2.0D - 1.0D) * (double) this.m_20205_() * 2.0D;
                        double y = this.m_20186_() + 0.05D + this.f_19796_.nextDouble();
                        double z = this.m_20189_() + (this.f_19796_.nextDouble() * 2.0D - 1.0D) * (double) this.m_20205_() * 2.0D;

                        double xSpeed = (this.f_19796_.nextDouble() * 2.0D - 1.0D) * 0.5D;
                        double ySpeed = 0.5D + this.f_19796_.nextDouble() * 0.5D;
                        double zSpeed = (this.f_19796_.nextDouble() * 2.0D - 1.0D) * 0.5D;

                        this.f_19853_.m_7106_(ParticleTypes.f_123745_, x, y + 1.5D, z, xSpeed, ySpeed, zSpeed);
                    }
                }
            }
        } else {
            this.warmupDelayTicks--;
            if (this.warmupDelayTicks < 0) {
                // Exactly -8 means damage is applied a single time, to living entities in the
                // bounding box grown by 0.2 on x and z only.
                if (this.warmupDelayTicks == -8) {
                    for (LivingEntity target : this.f_19853_.m_45976_(LivingEntity.class, this.m_142469_().m_82377_(0.2D, 0.0D, 0.2D))) {
                        this.dealDamageTo(target);
                    }
                }
                
                // The flag keeps byte 4 from being sent again, and because it is saved, a reload
                // during the attack does not resend it.
                if (!this.sentSpikeEvent) {
                    this.f_19853_.m_7605_(this, (byte) 4);
                    this.sentSpikeEvent = true;
                }
                // Starting from 22, it takes 23 decrements, roughly 69 calls, before lifeTicks is
                // below zero and the entity is removed.
                if (this.f_19853_.m_46467_() % 3 == 0) {
                    this.lifeTicks--;
                }
                if (this.lifeTicks < 0) {
                    this.m_146870_();
                }
            }
        }
    }
    
    /**
     * Skips targets that fail m_6084_, pass m_20147_, or are the owner. Without an owner it deals
     * 12 with f_19319_. With an owner it stops when m_7307_ holds for the target, and otherwise
     * deals 12 with a source naming this fang and the owner. Damage in either case is followed by
     * a six-count particle burst one block above the target on the server.
     */
    private void dealDamageTo(LivingEntity target) {
        LivingEntity owner = this.m_36947_();
        if (target.m_6084_() && !target.m_20147_() && target != owner) {
            if (owner == null) {
                target.m_6469_(DamageSource.f_19319_, 12.0F);
            } else {
                if (owner.m_7307_(target)) {
                    return;
                }
                target.m_6469_(DamageSource.m_19367_(this, owner), 12.0F);
            }
            if (this.f_19853_ instanceof ServerLevel serverLevel) {
                EffectCreationFactory.createParticleExplosion(
                    serverLevel,
                    target.m_20182_().m_82520_(0, 1, 0),
                    ParticleTypes.f_123745_,
                    6
                );
            }
        }
    }
    
    @Override
    public void m_7822_(byte id) {
        super.m_7822_(id);
        
        // Byte 4 is the value the server sends in m_8119_; pitch falls between 0.75 and 0.95.
        if (id == 4) {
            this.clientSideAttackStarted = true;
            if (!this.m_20067_()) {
                this.f_19853_.m_7785_(
                        this.m_20185_(),
                        this.m_20186_(),
                        this.m_20189_(),
                        SoundEvents.f_11865_,
                        this.m_5720_(),
                        1.2F,
                        this.f_19796_.nextFloat() * 0.2F + 0.75F,
                        false);
            }
        }
    }
    
    @Override
    public float m_36936_(float partialTicks) {
        if (!this.clientSideAttackStarted) {
            return 0.0F;
        } else {
            // At lifeTicks 22 the result is partialTicks/20, near 0. At lifeTicks 12 with
            // partialTicks 0.5 it is 1 - 9.5/20 = 0.525. From lifeTicks 2 downward it stays at 1.
            int adjustedTicks = this.lifeTicks - 2;
            return adjustedTicks <= 0 ? 1.0F : 1.0F - ((float) adjustedTicks - partialTicks) / 20.0F;
        }
    }
    
    public float getGiantScale() {
        return GIANT_SCALE;
    }
    
    public boolean isGiant() {
        return this.f_19804_.m_135370_(IS_GIANT);
    }
    
    @Override
    public boolean m_6783_(double distance) {
        // Any distance value below the fixed 24576 returns true.
        return distance < 24576.0;
    }
    
    @Override
    public void m_7380_(CompoundTag compoundTag) {
        super.m_7380_(compoundTag);
        // Saving the countdowns and both stage flags lets a reloaded fang resume its stage instead
        // of restarting the attack.
        compoundTag.m_128405_("Warmup", this.warmupDelayTicks);
        compoundTag.m_128405_("LifeTicks", this.lifeTicks);
        compoundTag.m_128379_("IsGiant", this.f_19804_.m_135370_(IS_GIANT));
        compoundTag.m_128379_("SentSpikeEvent", this.sentSpikeEvent);
        compoundTag.m_128379_("ClientSideAttackStarted", this.clientSideAttackStarted);
        if (this.ownerUUID != null) {
            compoundTag.m_128362_("Owner", this.ownerUUID);
        }
    }
    
    @Override
    public void m_7378_(CompoundTag compoundTag) {
        super.m_7378_(compoundTag);
        this.warmupDelayTicks = compoundTag.m_128451_("Warmup");
        this.lifeTicks = compoundTag.m_128451_("LifeTicks");
        this.f_19804_.m_135381_(IS_GIANT, compoundTag.m_128471_("IsGiant"));
        this.sentSpikeEvent = compoundTag.m_128471_("SentSpikeEvent");
        this.clientSideAttackStarted = compoundTag.m_128471_("ClientSideAttackStarted");
        // The reference is left untouched here; m_36947_ resolves it from the UUID on first use.
        if (compoundTag.m_128403_("Owner")) {
            this.ownerUUID = compoundTag.m_128342_("Owner");
        }
    }
    
    @Override
    public void m_6453_(double x, double y, double z, float yawDegrees, float pitchDegrees, int posRotationIncrements, boolean teleport) {
        // Only records the target; the teleport flag is not used.
        this.lerpX = x;
        this.lerpY = y;
        this.lerpZ = z;
        this.lerpYRot = yawDegrees;
        this.lerpXRot = pitchDegrees;
        this.lerpSteps = posRotationIncrements;
        // Zeroing velocity stops m_6478_ from adding motion on top of the interpolation.
        this.m_20334_(0.0D, 0.0D, 0.0D);
    }

    private void lerpPositionAndRotationStep(int steps, double lerpX, double lerpY, double lerpZ, double lerpYRot, double lerpXRot) {
        // The caller only passes steps above zero, so the division is defined; ratio 1 lands
        // exactly on the target.
        double ratio = 1.0D / (double) steps;
        double newX = Mth.m_14139_(ratio, this.m_20185_(), lerpX);
        double newY = Mth.m_14139_(ratio, this.m_20186_(), lerpY);
        double newZ = Mth.m_14139_(ratio, this.m_20189_(), lerpZ);
        float newYaw = Mth.m_14189_((float) ratio, this.m_146908_(), (float) lerpYRot);
        float newPitch = (float) Mth.m_14139_(ratio, this.m_146909_(), lerpXRot);
        this.m_6034_(newX, newY, newZ);
        this.m_19915_(newYaw, newPitch);
    }
}
