/*
 * A projectile-based crystal whose scale, bottom visibility and movement mode live in synced
 * entity data and are also written to and read back from saved tags. Each call to m_8119_ reads
 * the mode and takes one path: MANUAL only runs the base entity tick so outside code places the
 * crystal, PHYSICS moves it by its stored velocity, and PROJECTILE also lowers vertical velocity
 * and runs hit detection before moving. Hits have no effect until enableImpactDetection sets the
 * impact flag; after that, an entity or block hit discards the crystal. m_6469_ returns false for
 * every damage source.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability.dep;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Versatile crystal entity supporting multiple movement modes
 */
public class VariableCrystalEntity extends Projectile {
    // Movement behavior enum
    public enum MovementMode {
        MANUAL, // Fully controlled by manager class
        PHYSICS, // Moves by its velocity without gravity
        PROJECTILE // Flies in direction until impact
    }

    /**
     * Defaults to 1.0 in m_8097_. isGiantCrystal treats only values above 2.0 as giant, so exactly
     * 2.0 is not giant.
     */
    private static final EntityDataAccessor<Float> CRYSTAL_SCALE =
            SynchedEntityData.m_135353_(VariableCrystalEntity.class, EntityDataSerializers.f_135029_);

    private static final EntityDataAccessor<Boolean> SHOW_BOTTOM =
            SynchedEntityData.m_135353_(VariableCrystalEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Holds the enum ordinal, not the enum, so reordering the MovementMode constants changes what
     * synced and saved numbers mean.
     */
    private static final EntityDataAccessor<Integer> MOVEMENT_MODE =
            SynchedEntityData.m_135353_(VariableCrystalEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Not synced; it exists only on this instance and in saved tags. While it is false, m_6532_,
     * m_5790_ and m_8060_ all do nothing.
     */
    private boolean shouldTriggerImpact = false;

    public VariableCrystalEntity(EntityType<? extends Projectile> entityType, Level level) {
        super(entityType, level);
        // Default to manual mode with no gravity
        this.m_20242_(true); // No gravity
    }

    /**
     * Registers the three synced values with their starting values: scale 1.0, bottom shown,
     * MANUAL mode. The MANUAL default matches the no-gravity call in the constructor.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(CRYSTAL_SCALE, 1.0f);
        this.f_19804_.m_135372_(SHOW_BOTTOM, true);
        this.f_19804_.m_135372_(MOVEMENT_MODE, MovementMode.MANUAL.ordinal());
    }

    public void setCrystalScale(float scale) {
        this.f_19804_.m_135381_(CRYSTAL_SCALE, scale);
    }

    public float getCrystalScale() {
        return this.f_19804_.m_135370_(CRYSTAL_SCALE);
    }

    public void setShowBottom(boolean showBottom) {
        this.f_19804_.m_135381_(SHOW_BOTTOM, showBottom);
    }

    public boolean showsBottom() {
        return this.f_19804_.m_135370_(SHOW_BOTTOM);
    }

    public void setMovementMode(MovementMode mode) {
        // Syncs the mode first, then sets the gravity flag to match; only PROJECTILE turns gravity
        // on.
        this.f_19804_.m_135381_(MOVEMENT_MODE, mode.ordinal());

        // Update gravity based on mode
        switch (mode) {
            case MANUAL:
                this.m_20242_(true); // No gravity (controlled by manager)
                break;
            case PHYSICS:
                this.m_20242_(true); // No gravity
                break;
            case PROJECTILE:
                this.m_20242_(false); // Gravity applies
                break;
        }
    }

    public MovementMode getMovementMode() {
        int ordinal = this.f_19804_.m_135370_(MOVEMENT_MODE);
        // Relies on the stored ordinal being a valid index into values(); only m_7378_ checks the
        // range before setting a mode.
        return MovementMode.values()[ordinal];
    }

    /**
     * Enables impact detection (for physics/projectile modes)
     */
    public void enableImpactDetection() {
        // One-way switch: nothing here turns it off again except loading a saved false.
        this.shouldTriggerImpact = true;
    }

    @Override
    public void m_8119_() {
        MovementMode mode = getMovementMode();

        switch (mode) {
            case MANUAL:
                // For manual mode, crystal is completely controlled by the manager
                m_6075_(); // Base entity tick only
                break;

            case PHYSICS:
                // Move by velocity and keep it rotated to face movement direction
                super.m_8119_();
                this.m_6478_(MoverType.SELF, this.m_20184_()); // Move according to velocity
                // Skipping the rotation update at zero velocity lets a stopped crystal keep its
                // last facing.
                if (!this.m_20184_().equals(Vec3.f_82478_)) {
                    this.m_37283_(); // Update rotation to face movement direction
                }
                break;

            case PROJECTILE:
                // Apply gravity and check for collisions
                super.m_8119_();
                // When m_20068_ reports false, each pass takes 0.03 off vertical velocity and
                // leaves the horizontal parts alone, so a vertical speed of 0 becomes -0.09 after
                // three passes.
                if (!this.m_20068_()) {
                    Vec3 deltaMovement = this.m_20184_();
                    this.m_20334_(deltaMovement.f_82479_, deltaMovement.f_82480_ - 0.03, deltaMovement.f_82481_); // Apply gravity
                }
                // The hit test uses the velocity before the move, so a hit along this tick's path
                // is handled before the crystal travels it. m_5603_ filters which entities count
                // as hits.
                HitResult hitResult = ProjectileUtil.m_37294_(this, this::m_5603_);
                if (hitResult.m_6662_() != HitResult.Type.MISS) {
                    this.m_6532_(hitResult); // Check for collisions along the movement path
                }
                this.m_6478_(MoverType.SELF, this.m_20184_()); // Move according to velocity
                if (!this.m_20184_().equals(Vec3.f_82478_)) {
                    this.m_37283_(); // Update rotation to face movement direction
                }
                break;
        }
    }

    @Override
    protected void m_6532_(HitResult hitResult) {
        // With impact detection off, hit results from the PROJECTILE path are dropped here.
        // m_5790_ and m_8060_ repeat the same check.
        if (shouldTriggerImpact) {
            super.m_6532_(hitResult);
        }
    }

    protected void m_5790_(EntityHitResult result) {
        if (shouldTriggerImpact) {
            // Any entity hit discards the crystal itself; the hit entity is not touched here.
            this.m_142687_(Entity.RemovalReason.DISCARDED);
        }
    }

    protected void m_8060_(BlockHitResult result) {
        if (shouldTriggerImpact) {
            this.m_142687_(Entity.RemovalReason.DISCARDED);
        }
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128350_("CrystalScale", getCrystalScale());
        compound.m_128379_("ShowBottom", showsBottom());
        compound.m_128405_("MovementMode", getMovementMode().ordinal());
        compound.m_128379_("ShouldTriggerImpact", shouldTriggerImpact);
    }

    @Override
    protected void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        if (compound.m_128441_("CrystalScale")) {
            setCrystalScale(compound.m_128457_("CrystalScale"));
        }

        if (compound.m_128441_("ShowBottom")) {
            setShowBottom(compound.m_128471_("ShowBottom"));
        }

        if (compound.m_128441_("MovementMode")) {
            // Out-of-range ordinals are ignored, which leaves the MANUAL default. Going through
            // setMovementMode also restores the matching gravity flag.
            int ordinal = compound.m_128451_("MovementMode");
            if (ordinal >= 0 && ordinal < MovementMode.values().length) {
                setMovementMode(MovementMode.values()[ordinal]);
            }
        }

        // A missing key leaves the flag at false, so impact detection stays off.
        if (compound.m_128441_("ShouldTriggerImpact")) {
            shouldTriggerImpact = compound.m_128471_("ShouldTriggerImpact");
        }
    }

    public boolean isGiantCrystal() {
        return getCrystalScale() > 2.0f;
    }

    /**
     * Depends on mode, not scale: every PROJECTILE crystal counts as mini, whatever its scale.
     */
    public boolean isMiniCrystal() {
        return getMovementMode() == MovementMode.PROJECTILE;
    }

    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource damageSource, float amount) {
        // Returning false for every source means no damage is ever accepted.
        return false;
    }
}
