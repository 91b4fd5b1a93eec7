/*
 * An evoker made into a world boss bound to one owning player, with a three-phase boss bar config,
 * raised attributes, player targeting and purple particle effects. initializeBossEncounter starts
 * the encounter through WorldBossEncounter once an owner is set. After that, each tick on the
 * server side looks the owner up and passes the encounter to processSingleBossEncounter. The
 * owner's UUID is kept both in a field and in persistent data under "boss_owner", so getOwner can
 * restore it after a reload. Hits taken or dealt that succeed add particle bursts through
 * EffectCreationFactory.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability.bosses;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.familiarsminecraftpack.familiars.helper.WorldBossEncounter;

public class BossEvokerEntity extends Evoker {
    /**
     * Shared by every instance. The bar starts purple and has phases at 0.66 and 0.33, each with
     * its own color and suffix; the 150 here matches the health attribute set below.
     */
    private static final WorldBossEncounter.SingleBossConfig BOSS_CONFIG =
        new WorldBossEncounter.SingleBossConfig(
            "boss_evoker",
            new WorldBossEncounter.BossBarConfig.Builder("Arcane Harbinger")
                .baseColor(BossEvent.BossBarColor.PURPLE)
                .addPhase(0.66f, BossEvent.BossBarColor.YELLOW, " - Enraged!")
                .addPhase(0.33f, BossEvent.BossBarColor.RED, " - ARCANE FURY!")
                .build(),
            150.0f,  // max health
            0.0,
            80.0,
            false,
            false,
            null,
            null
        );
    private static final String BOSS_TAG = "BossEvoker";

    private UUID ownerUUID;

    public BossEvokerEntity(EntityType<? extends Evoker> entityType, Level level) {
        super(entityType, level);
        // The tag added next is the same string as BOSS_TAG.
        this.m_21530_();
        this.m_20049_("BossEvoker");
    }

    public void initializeBossEncounter() {
        // Reads the field, not getOwner, so setOwner must have run first; nothing starts if the
        // player lookup returns null.
        if (!this.f_19853_.f_46443_ && this.ownerUUID != null) {
            Player owner = this.f_19853_.m_142572_().m_6846_().m_11259_(this.ownerUUID);
            if (owner != null && this.f_19853_ instanceof ServerLevel serverLevel) {
                WorldBossEncounter.activateSingleBoss(this, owner, serverLevel, BOSS_CONFIG);
            }
        }
    }
    public static AttributeSupplier setAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 150.0D)  // High health
                .m_22268_(Attributes.f_22279_, 0.6D)   // Good speed
                .m_22268_(Attributes.f_22281_, 10.0D)   // Strong attacks
                .m_22268_(Attributes.f_22284_, 6.0D)    // Armor
                .m_22268_(Attributes.f_22277_, 40.0D)   // High follow range
                .m_22268_(Attributes.f_22278_, 0.6D)    // Moderate knockback resistance
                .m_22265_();
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Added after the evoker's own goals: priority 1 targets the nearest player, and priority
        // 2 turns on whatever hurt the boss.
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // This uses getOwner, so an owner stored only in persistent data is restored here.
        if (!this.f_19853_.f_46443_ && this.getOwner() != null &&
            this.f_19853_ instanceof ServerLevel serverLevel) {

            // getOwner above has already filled ownerUUID from persistent data if needed. When the
            // lookup gives null, the encounter is skipped for this tick and tried again on the
            // next.
            Player owner = this.f_19853_.m_142572_().m_6846_().m_11259_(this.ownerUUID);
            if (owner != null) {
                WorldBossEncounter.processSingleBossEncounter(owner, serverLevel, BOSS_CONFIG);
            }
        }

        // Server-side particles
        if (this.f_19853_ instanceof ServerLevel serverLevel && this.f_19797_ % 20 == 0) {
            // Runs every 20 ticks of f_19797_, that is at ticks 0, 20, 40 and so on.
            spawnBossParticles(serverLevel);
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean success = super.m_6469_(source, amount);

        // The burst of five particles, one block above the boss's position, shows only when super
        // accepted the damage.
        if (success && this.f_19853_ instanceof ServerLevel serverLevel) {
            EffectCreationFactory.createParticleExplosion(serverLevel,
                this.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123809_, 5);
        }

        return success;
    }

    @Override
    public boolean m_7327_(Entity target) {
        boolean success = super.m_7327_(target);

        // Eight particles half a block above the target, shown only when super reports the attack
        // as landed.
        if (success && this.f_19853_ instanceof ServerLevel serverLevel) {
            EffectCreationFactory.createParticleExplosion(serverLevel,
                target.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123809_, 8);
        }

        return success;
    }

    public void setOwner(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
        // Also written to persistent data, so the owner survives a save and reload even though the
        // field itself is not saved.
        this.getPersistentData().m_128362_("boss_owner", ownerUUID);
    }

    public UUID getOwner() {
        // Fills the field from "boss_owner" only while it is still null, so a value set by
        // setOwner takes precedence.
        if (this.ownerUUID == null && this.getPersistentData().m_128403_("boss_owner")) {
            this.ownerUUID = this.getPersistentData().m_128342_("boss_owner");
        }
        return this.ownerUUID;
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        super.m_142687_(reason);
    }

    // Three particles orbiting the boss, plus a small burst at its center
    private void spawnBossParticles(ServerLevel serverLevel) {
        for (int i = 0; i < 3; i++) {
            // Three points 120 degrees apart on a circle of radius 1.5, at a height of 1.5 blocks.
            // The angle grows 0.1 radian per tick, so between calls 20 ticks apart the ring turns
            // 2 radians; at tick 20 the points sit at 2.0, about 4.09 and about 6.19 radians.
            double angle = (this.f_19797_ * 0.1) + (i * Math.PI * 2 / 3);
            double x = this.m_20185_() + Math.cos(angle) * 1.5;
            double z = this.m_20189_() + Math.sin(angle) * 1.5;
            double y = this.m_20186_() + 1.5;

            serverLevel.m_8767_(ParticleTypes.f_123809_, x, y, z, 1, 0, 0.1, 0, 0);
        }
        EffectCreationFactory.createParticleExplosion(serverLevel,
            this.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123745_, 2);
    }
}
