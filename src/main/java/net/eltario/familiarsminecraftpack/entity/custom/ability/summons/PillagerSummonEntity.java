/*
 * Defines a crossbow-armed illager familiar that pairs the shared IFamiliarSummon behaviour with
 * the standard crossbow goal and the crossbow-mob hooks. A synced boolean drives the charging arm
 * pose, and shots go through CrossbowItem at velocity 1.6F. Each arrow is tagged with the owner
 * UUID, so that m_6469_ can refuse damage from such an arrow when it is credited to that owner.
 * Equipment is cleared at once and refilled by a server task one tick later; this equip pass is
 * triggered by spawn setup, the default-equipment hook, joining the world and loading. Interaction
 * by a player who passes canDismiss discards that player's pillager and vindicator summons near
 * them.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability.summons;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarSummon;

public class PillagerSummonEntity extends AbstractIllager implements RangedAttackMob, CrossbowAttackMob, IFamiliarSummon {
    /**
     * This synced key is given the default false in m_8097_. m_6136_ writes it and
     * isChargingCrossbow reads it, and synced entity data reaches clients, where the pose is
     * drawn.
     */
    private static final EntityDataAccessor<Boolean> IS_CHARGING_CROSSBOW = SynchedEntityData.m_135353_(PillagerSummonEntity.class, EntityDataSerializers.f_135035_);

    public PillagerSummonEntity(EntityType<? extends AbstractIllager> entityType, Level level) {
        super(entityType, level);
        // Called in the constructor, so it applies to every instance before spawn or load.
        m_21530_(); // Never despawn
        // Prevent drops
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Every slot is set to 0.0F at construction, and the equip task sets it again after
            // filling the slots.
            m_21409_(slot, 0.0F); // Drop chance of 0%
        }
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defined after super so the inherited keys exist first. This key must be defined before
        // m_6768_ reads it.
        this.f_19804_.m_135372_(IS_CHARGING_CROSSBOW, false);
    }

    public static AttributeSupplier setAttributes() {
        // Starts from the Monster.m_33035_() supplier and overrides five attribute values.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22279_, 0.35D)
                .m_22268_(Attributes.f_22281_, 10.0D)       // Base damage
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22284_, 3.0D)        // Armor
                .m_22265_();
    }

    @Override
    protected void m_8099_() {
        // Shared goals come first, then the standard crossbow goal at priority 2 with arguments
        // 1.0D and 8.0F. That goal drives charging and shooting through the crossbow-mob methods
        // below.
        registerStandardGoals(); // Familiar AI
        // Add familiar-specific crossbow goal
        this.f_21345_.m_25352_(2, new RangedCrossbowAttackGoal<>(this, 1.0D, 8.0F));
    }

    @Override
    public void m_7895_(int pWave, boolean pUnusedFalse) {
        // No raid buffs for summons
    }

    @Override
    public AbstractIllager.IllagerArmPose m_6768_() {
        // Order of checks: charging wins first, then any crossbow matched by the m_21093_
        // predicate, then attacking or neutral depending on m_5912_.
        if (this.isChargingCrossbow()) {
            return AbstractIllager.IllagerArmPose.CROSSBOW_CHARGE;
        } else if (this.m_21093_((itemStack) -> {
            return itemStack.m_41720_() instanceof CrossbowItem;
        })) {
            return AbstractIllager.IllagerArmPose.CROSSBOW_HOLD;
        } else {
            return this.m_5912_() ? AbstractIllager.IllagerArmPose.ATTACKING : AbstractIllager.IllagerArmPose.NEUTRAL;
        }
    }

    @Override
    public SoundEvent m_7930_() {
        return SoundEvents.f_12308_;
    }

    // ==================== COMBAT ====================

    @Override
    public boolean m_6779_(LivingEntity target) {
        // No type exclusion here, unlike LlamaTrioEntity; only the shared canAttackTarget rule
        // plus the base check apply.
        return canAttackTarget(target) && super.m_6779_(target);
    }

    @Override
    public void m_6703_(LivingEntity target) {
        if (shouldPreventRevengeTarget(target)) return;
        super.m_6703_(target);
    }

    @Override
    public boolean m_7307_(Entity entity) {
        // Allied if the shared familiar rule says so; otherwise the base illager rule decides.
        return isAlliedToEntity(entity) || super.m_7307_(entity);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Check if it's a custom PillagerSummonEntity arrow BEFORE generic damage checking
        if (source.m_7640_() instanceof AbstractArrow arrow) {
            // Reads the tag written in m_5811_. The hit is refused only when the causing entity is
            // a Player whose UUID equals the stored value, so the same arrow credited to anyone
            // else still reaches the checks below.
            if (arrow.getPersistentData().m_128403_("PillagerOwnerUUID")) {
                UUID arrowOwnerUUID = arrow.getPersistentData().m_128342_("PillagerOwnerUUID");
                // Arrow credited to the pillager's owner - prevent self-damage
                if (source.m_7639_() instanceof Player player && player.m_142081_().equals(arrowOwnerUUID)) {
                    return false;
                }
            }
        }

        // All other sources go through the shared filter on the causing entity before base damage.
        if (shouldPreventDamageFrom(source.m_7639_())) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_6504_(LivingEntity target, float distanceFactor) {
        // Acts only when the main hand holds a crossbow; in that case it fires with a fixed
        // velocity of 1.6F, whatever distanceFactor is.
        ItemStack itemstack = this.m_21120_(InteractionHand.MAIN_HAND);
        if (itemstack.m_41720_() instanceof CrossbowItem) {
            // Use higher base velocity (1.6F) for more powerful shots
            m_32336_(this, 1.6F);
        }
    }

    @Override
    public void m_32336_(LivingEntity shooter, float velocity) {
        ItemStack crossbowStack = shooter.m_21120_(InteractionHand.MAIN_HAND);
        // Fires only when m_40932_ is true, then calls m_40884_ with false on the same stack. The
        // last shoot argument is 14 - m_19028_() × 4: a value of 2 gives 6, and 3 gives 2.
        if (crossbowStack.m_41720_() instanceof CrossbowItem && CrossbowItem.m_40932_(crossbowStack)) {
            CrossbowItem.m_40887_(this.f_19853_, shooter, InteractionHand.MAIN_HAND, crossbowStack, velocity, (float)(14 - this.f_19853_.m_46791_().m_19028_() * 4));
            CrossbowItem.m_40884_(crossbowStack, false);
        }
    }

    @Override
    public void m_6136_(boolean pIsChargingCrossbow) {
        // Writes the synced flag that m_6768_ reads to choose the CROSSBOW_CHARGE pose.
        this.f_19804_.m_135381_(IS_CHARGING_CROSSBOW, pIsChargingCrossbow);
    }

    @Override
    public void m_5811_(LivingEntity target, ItemStack crossbowStack, Projectile projectile, float projectileAngle) {
        // Mark the arrow with our owner's UUID before shooting
        if (projectile instanceof AbstractArrow arrow && this.getOwnerUUID() != null) {
            // Stored under PillagerOwnerUUID so that m_6469_ can recognise these arrows. With no
            // owner UUID, the arrow carries no tag and the check there does not apply.
            arrow.getPersistentData().m_128362_("PillagerOwnerUUID", this.getOwnerUUID());
        }

        // Aim the projectile at the target with velocity 1.6F
        m_32322_(this, target, projectile, projectileAngle, 1.6F);
    }

    @Override
    public void m_5847_() {
        // Sets f_20891_ to 0 on each call; m_8119_ also zeroes it on the server while a target
        // exists.
        this.f_20891_ = 0;
    }

    public boolean isChargingCrossbow() {
        return this.f_19804_.m_135370_(IS_CHARGING_CROSSBOW);
    }

    // ==================== FAMILIAR LIFECYCLE ====================

    @Override
    public void m_8119_() {
        // Clears a dead target before the base tick, which is the reverse of LlamaTrioEntity's
        // order.
        clearDeadTarget();
        super.m_8119_();
        if (!this.f_19853_.f_46443_) {
            handleTick();

            // Reset idle time while a target is present
            if (m_5448_() != null) {
                this.f_20891_ = 0;
            }

            // Equipment and tags are set in equipSummonedPillager() method
        }
    }

    @Override
    protected void m_6851_(DifficultyInstance difficulty) {
        // Default equipment is replaced by the general equipSummonedPillager method
        equipSummonedPillager();
    }

    // Centralized equipment method
    private void equipSummonedPillager() {
        // First, clear ALL existing items
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Every slot is emptied at once, but items return only a tick later, so in between the
            // summon holds nothing. Each call from the several entry points schedules its own
            // task, and each task refills the same slots.
            this.m_8061_(slot, ItemStack.f_41583_);
        }

        // Schedule equipment to be added on next tick to ensure inventory is synced
        if (!this.f_19853_.m_5776_()) {
            // When m_5776_() is true, this block is skipped, so the slots are cleared but not
            // refilled by this call.
            this.f_19853_.m_142572_().m_6937_(new TickTask(1, () -> {
                // Equip with crossbow
                ItemStack crossbowStack = new ItemStack(Items.f_42717_);
                // Give it some enchantments for better performance
                crossbowStack.m_41663_(Enchantments.f_44960_, 1); // Quick Charge I
                // Enchantments are added to a new stack on each run, so repeated equip passes
                // never build them up on one item.
                crossbowStack.m_41663_(Enchantments.f_44959_, 1); // Multishot I

                // Set the equipment in the main hand
                this.m_8061_(EquipmentSlot.MAINHAND, crossbowStack);

                // Equip with leather helmet
                ItemStack helmetStack = new ItemStack(Items.f_42407_);
                this.m_8061_(EquipmentSlot.HEAD, helmetStack);

                // Set the "using item" living entity flag
                this.m_20088_().m_135381_(LivingEntity.f_20909_, (byte)(this.m_20088_().m_135370_(LivingEntity.f_20909_) | 1));

                // Prevent drops again after equipping
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    // Repeated inside the task so the 0.0F drop chance is set after the new items
                    // are in place.
                    this.m_21409_(slot, 0.0F);
                }
            }));
        }
    }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();

        // Schedule equipment check to ensure proper synchronization
        if (!this.f_19853_.m_5776_()) {
            // Queues another equip pass 10 ticks after joining, separate from any pass started by
            // spawn setup.
            this.f_19853_.m_142572_().m_6937_(new TickTask(10, () -> {
                // Double-check equipment after the server has fully loaded the entity
                equipSummonedPillager();
            }));
        }
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData spawnData, @Nullable CompoundTag dataTag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, reason, spawnData, dataTag);

        // Runs after super, so its clear-and-refill replaces whatever the base spawn setup placed
        // in the slots.
        equipSummonedPillager();

        // Attributes are set in setAttributes(), no need to repeat here

        return data;
    }

    // ==================== SAVE/LOAD ====================

    @Override
    public void m_7380_(CompoundTag tag) {
        // Base data is written first, and the familiar data then goes into the same tag.
        super.m_7380_(tag);
        saveAdditionalData(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        readAdditionalData(tag);
        if (!this.f_19853_.m_5776_()) {
            // On the server, goals are rebuilt and an equip pass is queued with delay 0, separate
            // from the 10-tick pass queued in onAddedToWorld.
            m_8099_(); // Re-register goals on reload
            // Schedule equipment check when on server
            this.f_19853_.m_142572_().m_6937_(new TickTask(0, () -> {
                // Re-equip crossbow and helmet
                equipSummonedPillager();
            }));
        }
    }

    // ==================== FAMILIAR PROPERTIES ====================

    @Override
    public String getDismissMessage(Player player) {
        // Plain text with no formatting code, unlike the LlamaTrioEntity message.
        return "Dismissed your elite raider!";
    }

    @Override
    public SoundEvent getDismissSound() {
        return SoundEvents.f_12309_;
    }

    @Override
    public ParticleOptions getDismissParticle() {
        return ParticleTypes.f_123762_;
    }

    @Override
    public ParticleOptions getTeleportParticle() {
        return ParticleTypes.f_123760_;
    }

    // ==================== INTERACTION ====================

    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitVector, InteractionHand hand) {
        // A player who passes canDismiss triggers a group dismiss and gets SUCCESS; every other
        // interaction returns PASS.
        if (canDismiss(player)) {
            dismissRaiderBattalion(player);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    private void dismissRaiderBattalion(Player player) {
        // Runs only on a ServerLevel. The box reaches 50 blocks on each axis around the
        // interacting player, not around this pillager, so owned summons outside that cube around
        // the player remain.
        if (!this.f_19853_.f_46443_ && this.f_19853_ instanceof ServerLevel serverLevel) {
            UUID playerUUID = player.m_142081_();
            double radius = 50.0;
            AABB searchBox = new AABB(
                    player.m_20182_().m_82520_(-radius, -radius, -radius),
                    player.m_20182_().m_82520_(radius, radius, radius)
            );

            // Find and dismiss all pillagers and vindicators from this player
            List<PillagerSummonEntity> pillagers = serverLevel.m_6443_(PillagerSummonEntity.class, searchBox,
                    p -> p.getOwnerUUID() != null && p.getOwnerUUID().equals(playerUUID));
            // Vindicators are matched by the same owner-UUID test; a summon with a null owner UUID
            // is never included.
            List<VindicatorSummonEntity> vindicators = serverLevel.m_6443_(VindicatorSummonEntity.class, searchBox,
                    v -> v.getOwnerUUID() != null && v.getOwnerUUID().equals(playerUUID));

            for (PillagerSummonEntity pillager : pillagers) {
                // Summons are discarded directly, and this pillager is among them when the player
                // owns it and it is inside the box. This path calls none of the dismiss message,
                // sound or particle getters.
                pillager.m_142687_(Entity.RemovalReason.DISCARDED);
            }
            for (VindicatorSummonEntity vindicator : vindicators) {
                vindicator.m_142687_(Entity.RemovalReason.DISCARDED);
            }
        }
    }

    // ==================== NAME GENERATION ====================

    public static String getRandomPillagerName(Random random) {
        String[] pillagerNames = {
                // Crossbow-themed
                "Crossbow King", "Arrow Rain", "Bolt Storm", "Quick Draw", "Sharpshot",
                "Dead Eye", "Marksman", "Sniper Elite", "Bullseye", "Silent Shot",
                "Shadow Archer", "Phantom Bolt", "Piercing Arrow", "Swift Trigger",
                "Death Mark", "Vanguard", "Point Blank", "Killshot", "Ghost Sniper",
                "Reaper's Aim", "Thunder Bolt", "Iron Sights", "Rapid Fire", "Long Range"
        };
        // Picks uniformly from the 24 names with random.nextInt; the array is built again on every
        // call.
        return pillagerNames[random.nextInt(pillagerNames.length)];
    }
}
