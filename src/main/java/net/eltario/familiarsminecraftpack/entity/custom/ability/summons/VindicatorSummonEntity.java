/*
 * Illager-based summon whose combat, alliance and revenge checks go through the IFamiliarSummon
 * helpers before falling back to the base class. Its gear is wiped and rebuilt by
 * equipSummonedVindicator, which m_6851_, m_6518_, onAddedToWorld and m_7378_ all trigger, so one
 * spawn can run it several times and still end with the same axe and helmet. Each run clears the
 * slots at once and fills them later from a server TickTask. Interacting with it can discard every
 * pillager and vindicator summon the player owns inside a cube around that player.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability.summons;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarSummon;

/**
 * Summoned vindicator.
 * This entity is automatically given an enchanted axe and re-equips it when spawned or loaded.
 */
public class VindicatorSummonEntity extends AbstractIllager implements IFamiliarSummon {

    /* Constructor */

    public VindicatorSummonEntity(EntityType<? extends AbstractIllager> entityType, Level level) {
        super(entityType, level);
        // Every slot is set to 0.0F here, and the equipping task sets 0.0F again after it places
        // the new items.
        this.m_21530_();

        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.m_21409_(slot, 0.0F);
        }
    }

    /* AI and Behavior */

    public static AttributeSupplier setAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 50.0)
                .m_22268_(Attributes.f_22279_, 0.35)
                .m_22268_(Attributes.f_22281_, 18.0)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22284_, 5.0)
                .m_22265_();
    }

    @Override
    protected void m_8099_() {
        // The shared goal set is registered first, then the melee goal is added at priority 1.
        // m_7378_ calls this method again on the server after loading.
        registerStandardGoals();

        // Custom melee attack goal with adjusted reach when riding a ravager
        this.f_21345_.m_25352_(1, new VindicatorMeleeAttackGoal(this));
    }

    /**
     * The body is empty, so the wave number and flag are ignored and no wave-based gear is added.
     */
    @Override
    public void m_7895_(int pWave, boolean pUnusedFalse) {
    }

    @Override
    public IllagerArmPose m_6768_() {
        // ATTACKING takes precedence. Otherwise m_37888_ chooses between CELEBRATING and CROSSED.
        if (this.m_5912_()) return IllagerArmPose.ATTACKING;
        return this.m_37888_() ? IllagerArmPose.CELEBRATING : IllagerArmPose.CROSSED;
    }

    /**
     * The incoming argument is ignored. A call with true while m_5448_ is null still passes false
     * to the base class.
     */
    @Override
    public void m_21561_(boolean aggressive) {
        // Aggression only follows whether we currently have a target
        super.m_21561_(this.m_5448_() != null);
    }

    @Override
    public net.minecraft.sounds.SoundEvent m_7930_() {
        return SoundEvents.f_12577_;
    }

    /* Combat */

    @Override
    public boolean m_6779_(LivingEntity target) {
        // The helper check runs first, and the base check is reached only when canAttackTarget
        // allows it.
        return canAttackTarget(target) && super.m_6779_(target);
    }

    @Override
    public void m_6703_(LivingEntity entity) {
        if (shouldPreventRevengeTarget(entity)) return;

        super.m_6703_(entity);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The helper receives the damage source's m_7639_ result. When it answers true, the hit is
        // refused before any base damage handling runs.
        if (shouldPreventDamageFrom(source.m_7639_())) return false;

        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_7307_(Entity entity) {
        return isAlliedToEntity(entity) || super.m_7307_(entity);
    }

    @Override
    public void m_8119_() {
        // Use abstracted method to clear dead target
        clearDeadTarget();

        super.m_8119_();

        if (!this.f_19853_.f_46443_) {
            // Use abstracted tick handler
            handleTick();

            // Vindicator-specific behavior: reset idle time while we have a target
            if (this.m_5448_() != null) {
                // f_20891_ is held at 0 on every server tick in which m_5448_ is non-null.
                this.f_20891_ = 0;
            }
        }
    }

    /* Spawning and Equipment */

    @Override
    protected void m_6851_(DifficultyInstance difficulty) {
        // The difficulty argument is unused. The fixed kit replaces whatever the base class would
        // choose.
        equipSummonedVindicator();
    }

    /**
     * Clears the equipment and, one tick later, equips the vindicator with an enchanted axe and a helmet
     */
    private void equipSummonedVindicator() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // All slots are emptied right away, including on the client, before any new items are
            // set.
            this.m_8061_(slot, ItemStack.f_41583_);
        }

        if (!this.f_19853_.m_5776_()) {
            // Only the server queues the refill, as a TickTask on m_142572_(). Gear is therefore
            // placed when the server runs that task, after the clearing above.
            this.f_19853_.m_142572_().m_6937_(new TickTask(1, () -> {
                // Create a properly enchanted axe
                ItemStack axe = new ItemStack(Items.f_42396_);

                // Apply a prominent enchantment that makes it clear this is a special vindicator
                axe.m_41663_(Enchantments.f_44977_, 3); // Sharpness III
                axe.m_41663_(Enchantments.f_44980_, 2); // Knockback II
                axe.m_41663_(Enchantments.f_44981_, 1); // Fire Aspect I

                // Set it in the main hand
                this.m_8061_(EquipmentSlot.MAINHAND, axe);

                // Add a helmet for visual distinction
                ItemStack helmet = new ItemStack(Items.f_42407_);
                // Main hand and head are the only slots filled. The loop above leaves every other
                // slot empty.
                this.m_8061_(EquipmentSlot.HEAD, helmet);

                // Set the first bit of the living entity flags
                this.m_20088_().m_135381_(
                        LivingEntity.f_20909_,
                        (byte)(this.m_20088_().m_135370_(LivingEntity.f_20909_) | 1)
                );

                // Resetting the values after equipping keeps them at 0.0F for the items just
                // placed.
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    this.m_21409_(slot, 0.0F);
                }
            }));
        }
    }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();

        if (!this.f_19853_.m_5776_()) {
            // This queues another full clear-and-refill with tick value 10, even if m_6518_
            // already equipped the entity.
            this.f_19853_.m_142572_().m_6937_(new TickTask(10, () -> equipSummonedVindicator()));
        }
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                MobSpawnType reason, @Nullable SpawnGroupData spawnData,
                                @Nullable CompoundTag dataTag) {
        // The base result is computed first and returned unchanged. Equipping afterwards overrides
        // any gear the base call placed.
        SpawnGroupData data = super.m_6518_(level, difficulty, reason, spawnData, dataTag);
        equipSummonedVindicator();
        return data;
    }

    /* Save/Load */

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        saveAdditionalData(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The helper fields are read only after the base fields are loaded. On the server, goals
        // and gear are then rebuilt.
        readAdditionalData(tag);

        if (!this.f_19853_.m_5776_()) {
            this.m_8099_();
            // The refill is queued with tick value 0 instead of running inline, so the slots are
            // not touched while loading is still in progress.
            this.f_19853_.m_142572_().m_6937_(new TickTask(0, () -> equipSummonedVindicator()));
        }
    }

    /* Interface implementations for IFamiliarSummon */

    @Override
    public String getDismissMessage(Player player) {
        // The player argument is not used, so every caller gets the same message.
        return "Dismissed your elite warrior!";
    }

    @Override
    public SoundEvent getDismissSound() {
        return SoundEvents.f_12578_; // Vindicator death sound
    }

    @Override
    public ParticleOptions getDismissParticle() {
        return ParticleTypes.f_123792_;
    }

    @Override
    public ParticleOptions getTeleportParticle() {
        return ParticleTypes.f_123760_; // Teleport particles
    }

    @Override
    public net.minecraft.world.InteractionResult m_7111_(Player player, Vec3 hitVector, InteractionHand hand) {
        // Only a player who passes canDismiss triggers the mass removal and gets SUCCESS. Everyone
        // else gets PASS, so the interaction falls through.
        if (canDismiss(player)) {
            dismissRaiderBattalion(player);
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        return net.minecraft.world.InteractionResult.PASS;
    }

    /**
     * Dismisses all pillager and vindicator summons owned by the player within 50 blocks of them.
     * @param player The player who owns the summons
     */
    private void dismissRaiderBattalion(Player player) {
        // On the client this does nothing, and the caller has still returned SUCCESS.
        if (this.f_19853_.f_46443_) return;

        if (this.f_19853_ instanceof ServerLevel serverLevel) {
            UUID playerUUID = player.m_142081_();
            // The box is a cube centred on the player, not on this entity. For a player at (0, 64,
            // 0) it spans (-50, 14, -50) to (50, 114, 50), so its corners reach about 86.6 blocks
            // away.
            double radius = 50.0D; // 50 block radius search

            // Create search box
            AABB searchBox = new AABB(
                    player.m_20182_().m_82520_(-radius, -radius, -radius),
                    player.m_20182_().m_82520_(radius, radius, radius)
            );

            // Find all PillagerSummonEntity and VindicatorSummonEntity owned by this player
            List<PillagerSummonEntity> pillagers = serverLevel.m_6443_(
                    PillagerSummonEntity.class,
                    searchBox,
                    p -> p.getOwnerUUID() != null && p.getOwnerUUID().equals(playerUUID)
            );

            // Summons with a null owner UUID never match. This vindicator is included only if its
            // own owner matches and it lies inside the box.
            List<VindicatorSummonEntity> vindicators = serverLevel.m_6443_(
                    VindicatorSummonEntity.class,
                    searchBox,
                    v -> v.getOwnerUUID() != null && v.getOwnerUUID().equals(playerUUID)
            );

            // Pillagers are discarded before vindicators, and both lists were collected before any
            // removal started.
            for (PillagerSummonEntity pillager : pillagers) {
                pillager.m_142687_(Entity.RemovalReason.DISCARDED);
            }

            for (VindicatorSummonEntity vindicator : vindicators) {
                vindicator.m_142687_(Entity.RemovalReason.DISCARDED);
            }
        }
    }

    /**
     * Get a random tough vindicator name
     */
    public static String getRandomVindicatorName(java.util.Random random) {
        // There are 24 names, so nextInt(24) picks an index from 0 to 23 with equal odds.
        String[] vindicatorNames = {
                "Axe Fury", "Cleaver King", "Blood Reaper", "Iron Breaker",
                "Skull Splitter", "Death Dealer", "Bone Crusher", "Rage Bringer",
                "Executioner", "War Hammer", "Carnage", "Berserker",
                "Blade Storm", "Butcher", "Savage", "Warlord",
                "Iron Jaw", "Battle Beast", "Gladiator", "Demolisher",
                "Hell Raiser", "Havoc", "Rampage", "Juggernaut"
        };
        return vindicatorNames[random.nextInt(vindicatorNames.length)];
    }

    /**
     * Custom melee attack goal for vindicators that widens the attack reach when riding a ravager
     */
    private static class VindicatorMeleeAttackGoal extends MeleeAttackGoal {
        public VindicatorMeleeAttackGoal(VindicatorSummonEntity vindicator) {
            // The goal is built with speed modifier 1.0 and the boolean set to false.
            super(vindicator, 1.0D, false);
        }

        @Override
        protected double m_6639_(LivingEntity target) {
            // The widened reach applies only when m_20202_ returns a Ravager. Otherwise the base
            // value is used.
            if (this.f_25540_.m_20202_() instanceof Ravager) {
                float f = this.f_25540_.m_20202_().m_20205_() - 0.1F;
                // The result equals 4f² plus the target's m_20205_ value. For example, 1.95 gives
                // f = 1.85, and 3.7 × 3.7 = 13.69; adding a target value of 0.6 gives 14.29.
                return f * 2.0F * f * 2.0F + target.m_20205_();
            }
            return super.m_6639_(target);
        }
    }
}
