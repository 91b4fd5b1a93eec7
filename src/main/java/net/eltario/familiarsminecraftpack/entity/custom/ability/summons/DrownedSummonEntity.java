/*
 * A Drowned-based familiar summon that hands its ownership, ally, targeting, damage and save rules
 * to helper methods such as handleTick, canAttackTarget and saveAdditionalData, and adds its own
 * water movement and trident throwing. Downward movement in water comes from several places:
 * m_8119_ after the parent tick, m_5844_ when it switches f_21344_, and DrownedSummonMoveControl,
 * while m_7023_ damps the resulting motion. Equipment is cleared and set again by
 * equipSummonedDrowned, which is called from m_6518_, from m_6851_ and ten ticks after
 * onAddedToWorld; on the server each call does the actual equipping one tick later.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability.summons;

import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.TickTask;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarSummon;

public class DrownedSummonEntity extends Drowned implements IFamiliarSummon {
    public DrownedSummonEntity(EntityType<? extends Drowned> entityType, Level level) {
        super(entityType, level);
        // Replaces the parent's f_21342_ so that steering in water goes through
        // DrownedSummonMoveControl, which is built against this same instance.
        this.f_21342_ = new DrownedSummonMoveControl(this);
    }

    /**
     * Starts from Mob.m_21552_ and sets eight attribute values, three of them to zero; the 0.23
     * given to f_22279_ is the factor DrownedSummonMoveControl multiplies its speed by.
     */
    public static AttributeSupplier setAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22279_, 0.23D)
                .m_22268_(Attributes.f_22281_, 3.0D)
                .m_22268_(Attributes.f_22284_, 2.0D)
                .m_22268_(Attributes.f_22277_, 35.0D)
                .m_22268_(Attributes.f_22287_, 0.0D)
                .m_22268_(Attributes.f_22278_, 0.0D)
                .m_22268_(Attributes.f_22282_, 0.0D)
                .m_22265_();
    }

    /**
     * The array is rebuilt on every call and holds 42 names, so nextInt(names.length) returns an
     * index from 0 to 41.
     */
    public static String getRandomDrownedName(Random random) {
        String[] names = {"Captain Deadwater", "Admiral Abyss", "The Dripping Horror",
                "Soggy Bones McGee", "Waterlogged Willie", "Captain Sinkbeard",
                "Barnacle Bob", "Davy Jones Jr.", "Deep Blue Death",
                "Tsunami Tom", "Whirlpool Wally", "Trident Terror",
                "Seaweed Sam", "Algae Al", "Neptune's Curse",
                "Briny Bart", "Coral Corpse", "The Tidal Menace",
                "Mariner's Doom", "Shipwreck Shamus", "Drowning Danger",
                "Undertow Undead", "Murky Mariner", "Submerged Steve",
                "Fathom Phantom", "Captain Coral", "Lieutenant Lagoon",
                "Ocean's End", "The Submerged Slayer", "Kraken's Kin",
                "Stenchwater", "Briney Ben", "Sopping Soul",
                "Bloated Bill", "Mildew Marvin", "Saltwater Sal",
                "Soggy Bottom", "Captain Kraken", "Commander Conch",
                "Drip-dead Fred", "Oceanic Overlord", "Poseidon's Puppet"};
        return names[random.nextInt(names.length)];
    }
    /**
     * Writes ItemStack.f_41583_ into every slot on whichever side calls this, but schedules the
     * re-equip only on the server; because several spawn paths call it, the clear-then-equip
     * sequence can run more than once and ends in the same state each time.
     */
    private void equipSummonedDrowned() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.m_8061_(slot, ItemStack.f_41583_);
        }
        if (!this.f_19853_.m_5776_()) {
            // Equip one tick later so the cleared slots are not overwritten by spawn logic
            this.f_19853_.m_142572_().m_6937_(new TickTask(1, () -> {
                // Uses the same f_42713_ item that the ThrownTrident in m_6504_ carries.
                this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42713_));
                this.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42407_));
                // Reads the f_20909_ byte, ORs in the lowest bit and writes it back, so any bits
                // already set are kept.
                byte flags = this.m_20088_().m_135370_(LivingEntity.f_20909_);
                flags |= 1;
                this.m_20088_().m_135381_(LivingEntity.f_20909_, flags);

                // Writes 0.0F through m_21409_ for every slot, not only for the two that were just
                // filled.
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    this.m_21409_(slot, 0.0F);
                }
            }));
        }
    }
    /**
     * Returns m_20069_ unchanged, so callers that also test m_20069_ are really testing one
     * condition; the two checks only diverge if this method changes.
     */
    private boolean shouldSwimDown() {
        return this.m_20069_();
    }
    @Override
    protected void m_8099_() {
        // The standard summon goals go in first; the ranged trident goal is then added at priority
        // 2, with speed 1.0, an interval of 40 and a range of 10.0F.
        registerStandardGoals();
        this.f_21345_.m_25352_(2, new RangedAttackGoal(
                this, 1.0D, 40, 10.0F) {
            @Override
            public boolean m_8036_() {
                LivingEntity target = DrownedSummonEntity.this.m_5448_();
                // Tests the target for null before calling super.m_8036_, so a missing, non-living
                // (m_6084_ false) or m_146910_ target never starts the goal.
                return target != null && target.m_6084_() && !target.m_146910_() && super.m_8036_();
            }
        });
    }
    @Override
    public void m_8119_() {
        // Order matters: the parent tick runs first, then clearDeadTarget drops a finished target
        // before handleTick sees it, and only then is the downward nudge added.
        super.m_8119_();
        clearDeadTarget();
        handleTick();
        // Keep the summon from floating near the water surface
        if (!this.f_19853_.f_46443_ && this.m_20069_() && this.m_20186_() > this.f_19853_.m_5736_() - 3) {
            this.m_20256_(this.m_20184_().m_82520_(0.0D, -0.03D, 0.0D));
        }
    }

    @Override
    public void m_5844_() {
        // Changes state only on the server, so the client keeps whatever f_21344_ and m_20282_
        // values it already had.
        if (!this.f_19853_.f_46443_) {
            if (this.m_6142_() && this.m_20069_() && shouldSwimDown()) {
                this.f_21344_ = this.f_32340_;
                this.m_20282_(true);
                // A stronger push of -0.05 is used here, above m_5736_() - 2, on top of the -0.03
                // that m_8119_ adds above m_5736_() - 3.
                if (this.m_20186_() > this.f_19853_.m_5736_() - 2) {
                    this.m_20256_(this.m_20184_().m_82520_(0.0D, -0.05D, 0.0D));
                }
            } else {
                this.f_21344_ = this.f_32341_;
                this.m_20282_(false);
            }
        }
    }
    @Override
    public void m_7023_(Vec3 travelVector) {
        // In water with m_6142_ true, the travel vector is lowered by 0.03 and applied with factor
        // 0.01F, then motion is scaled by 0.9 after the move, so a vertical speed of -0.1 becomes
        // -0.09 in one call.
        if (this.m_6142_() && this.m_20069_()) {
            Vec3 modifiedVector = new Vec3(
                    travelVector.f_82479_,
                    travelVector.f_82480_ - 0.03D,
                    travelVector.f_82481_
            );

            this.m_19920_(0.01F, modifiedVector);
            this.m_6478_(MoverType.SELF, this.m_20184_());
            this.m_20256_(this.m_20184_().m_82490_(0.9D));
        } else {
            super.m_7023_(travelVector);
        }
    }

    private class DrownedSummonMoveControl extends MoveControl {
        public DrownedSummonMoveControl(DrownedSummonEntity drowned) {
            super(drowned);
        }

        @Override
        public void m_8126_() {
            // Uses the outer instance rather than the constructor argument; both are the same
            // object because the constructor passes this.
            DrownedSummonEntity drowned = DrownedSummonEntity.this;
            if (drowned.m_20069_() && drowned.shouldSwimDown()) {
                if (this.f_24981_ == MoveControl.Operation.MOVE_TO) {
                    double dx = this.f_24975_ - drowned.m_20185_();
                    double dy = this.f_24976_ - drowned.m_20186_();
                    double dz = this.f_24977_ - drowned.m_20189_();
                    // The length is taken before dy is lowered, so the later division uses the
                    // unadjusted distance.
                    double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (drowned.m_20186_() > drowned.f_19853_.m_5736_() - 1) {
                        dy -= 0.5D;
                    }
                    // Only dy is divided by the length; dx and dz stay in blocks, so the
                    // horizontal push grows with distance. With dx = 10 and speed 0.23, x gains
                    // 0.23 * 10 * 0.005 = 0.0115.
                    dy = dy / length;
                    // Converts the atan2 result from radians to degrees and subtracts 90 to get
                    // the heading that is passed to m_24991_.
                    float yRot = (float) (Mth.m_14136_(dz, dx) * (180D / Math.PI)) - 90.0F;
                    drowned.m_146922_(this.m_24991_(drowned.m_146908_(), yRot, 90.0F));
                    drowned.f_20883_ = drowned.m_146908_();
                    // With f_24978_ at 1.0 and the 0.23 from setAttributes, the target speed is
                    // 0.23.
                    float speed = (float) (this.f_24978_ * drowned.m_21133_(Attributes.f_22279_));
                    drowned.m_7910_(Mth.m_14179_(0.125F, drowned.m_6113_(), speed));
                    drowned.m_20256_(drowned.m_20184_().m_82520_(
                            drowned.m_6113_() * dx * 0.005D,
                            drowned.m_6113_() * dy * 0.1D,
                            drowned.m_6113_() * dz * 0.005D
                    ));
                } else {
                    // Without a MOVE_TO operation the summon stops driving itself and only sinks
                    // while it is within 2 of m_5736_().
                    if (drowned.m_20186_() > drowned.f_19853_.m_5736_() - 2) {
                        drowned.m_20256_(drowned.m_20184_().m_82520_(0.0D, -0.03D, 0.0D));
                    }
                    drowned.m_7910_(0.0F);
                }
            } else {
                super.m_8126_();
            }
        }
    }
    @Override
    public void m_6504_(LivingEntity target, float pullProgress) {
        ThrownTrident trident = new ThrownTrident(this.f_19853_, this, new ItemStack(Items.f_42713_)) {
            // Tridents vanish instead of hurting the owner, tamed animals or the owner's other summons
            @Override
            protected void m_5790_(EntityHitResult hitResult) {
                Entity hitEntity = hitResult.m_82443_();
                // getOwnerUUID may be null; in that case equals returns false and the hit goes on
                // to the next check.
                if (hitEntity instanceof Player playerEntity
                        && playerEntity.m_142081_().equals(DrownedSummonEntity.this.getOwnerUUID())) {
                    m_146870_();
                    return;
                }

                // Any tamed animal makes the trident vanish, whoever owns it.
                if (hitEntity instanceof TamableAnimal tamedEntity && tamedEntity.m_21824_()) {
                    m_146870_();
                    return;
                }

                if (hitEntity instanceof LivingEntity livingEntity &&
                        FamiliarSummonHandler.hasFamiliarSummonData(livingEntity)) {
                    UUID targetOwner = FamiliarSummonHandler.getOwnerUUID(livingEntity);
                    UUID drownedOwner = DrownedSummonEntity.this.getOwnerUUID();

                    // Both owner UUIDs must be present, so summons with no recorded owner are
                    // still hit.
                    if (targetOwner != null && drownedOwner != null && targetOwner.equals(drownedOwner)) {
                        m_146870_();
                        return;
                    }
                }
                // Only hits that pass every exemption reach the normal trident hit handling.
                super.m_5790_(hitResult);
            }
        };

        double dx = target.m_20185_() - this.m_20185_();
        // Aims at one third of the target's height from the trident's own height, and the shot is
        // arced by 0.2 times the horizontal distance, so a target 10 blocks away gets dy raised by
        // 2.0.
        double dy = target.m_20227_(1.0D / 3.0D) - trident.m_20186_();
        double dz = target.m_20189_() - this.m_20189_();
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        // If m_19028_ returns 0 to 3, the last argument is 14, 10, 6 or 2.
        trident.m_6686_(dx, dy + horizontalDistance * 0.2F, dz, 1.6F, (float)(14 - this.f_19853_.m_46791_().m_19028_() * 4));

        // The pitch is 1 divided by a value from 0.8 to 1.2, which gives about 0.83 to 1.25.
        this.m_5496_(SoundEvents.f_11821_, 1.0F, 1.0F / (this.m_21187_().nextFloat() * 0.4F + 0.8F));
        this.f_19853_.m_7967_(trident);
    }
    /**
     * Does not call super, so the parent's version never runs and only the summon's own gear is
     * set.
     */
    @Override
    protected void m_6851_(DifficultyInstance difficulty) {
        equipSummonedDrowned();
    }
    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        if (!this.f_19853_.m_5776_()) {
            // Runs ten ticks after the entity is added, and equipSummonedDrowned then waits one
            // more tick, so the final equip lands about eleven ticks in.
            this.f_19853_.m_142572_().m_6937_(new TickTask(10, this::equipSummonedDrowned));
        }
    }
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor world, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData entityData, @Nullable CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(world, difficulty, spawnType, entityData, tag);
        // Called after super.m_6518_ so that its clear-then-equip comes after whatever the parent
        // set during spawn setup.
        equipSummonedDrowned();
        // The "§b" prefix is a formatting code placed in front of the random name.
        this.m_6593_(new TextComponent("§b" + getRandomDrownedName(this.f_19796_)));
        this.m_20340_(true);
        return result;
    }
    @Override
    public String getDismissMessage(Player player) {
        return "Dismissed your drowned minion!";
    }
    @Override
    public SoundEvent getDismissSound() {
        return SoundEvents.f_11817_;
    }
    @Override
    public ParticleOptions getDismissParticle() {
        return ParticleTypes.f_123795_;
    }
    @Override
    public ParticleOptions getTeleportParticle() {
        // Uses the same particle as getDismissParticle.
        return ParticleTypes.f_123795_;
    }
    @Override
    public InteractionResult m_7111_(Player player, Vec3 location, InteractionHand hand) {
        return handleInteraction(player, location, hand);
    }
    @Override
    public boolean m_7307_(Entity entity) {
        // Either rule is enough: the summon's ally check or the parent's.
        return isAlliedToEntity(entity) || super.m_7307_(entity);
    }
    @Override
    public boolean m_6779_(LivingEntity target) {
        // Both the summon's rule and the parent's must allow the target.
        return canAttackTarget(target) && super.m_6779_(target);
    }
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // When shouldPreventDamageFrom is true, the method returns false without calling super, so
        // no damage is applied.
        return !shouldPreventDamageFrom(source.m_7639_()) && super.m_6469_(source, amount);
    }
    @Override
    public void m_6703_(LivingEntity attacker) {
        if (!shouldPreventRevengeTarget(attacker)) {
            super.m_6703_(attacker);
        }
    }
    @Override
    public void m_7380_(CompoundTag tag) {
        // The parent data is written first and the summon data is added to the same tag.
        super.m_7380_(tag);
        saveAdditionalData(tag);
    }
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        readAdditionalData(tag);
        if (!this.f_19853_.m_5776_()) {
            // Runs m_8099_ again on the server after readAdditionalData, so goal registration sees
            // the restored summon data.
            this.m_8099_();
        }
    }
}
