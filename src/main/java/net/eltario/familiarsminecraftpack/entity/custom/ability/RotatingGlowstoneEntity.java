/*
 * A floating glowstone lamp entity that spins, heals nearby players and, when spawned in water,
 * lights its own block until it goes away. Each tick, the side where f_46443_ is false runs the
 * regeneration pulse and the removal countdown, while the other side advances the spin angle from
 * the synced speed. The light placed by placeLightSource is tracked in lightBlockPos.
 * removeLightSource clears it when the countdown ends, when the entity is hit, or when it is
 * removed for any reason other than a chunk unload. Right-clicking turns the countdown off, and
 * all of this state is written to and read back from the saved tag.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;

public class RotatingGlowstoneEntity extends Entity {
    /**
     * Synced float pair shared with the renderer: the current spin angle in degrees and the
     * degrees added per tick. Both start at 0 and 2 in m_8097_.
     */
    private static final EntityDataAccessor<Float> DATA_ROTATION = SynchedEntityData.m_135353_(RotatingGlowstoneEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_ROTATION_SPEED = SynchedEntityData.m_135353_(RotatingGlowstoneEntity.class, EntityDataSerializers.f_135029_);
    private BlockPos lightBlockPos;
    public boolean hasRemovalTimer = true;
    /**
     * One state of f_50386_ reused for rendering; the break particles and the break sound are
     * built from the same block.
     */
    private final BlockState blockState = Blocks.f_50386_.m_49966_();
    /**
     * Ticks left before the lamp removes itself while hasRemovalTimer is true. From 60 it counts
     * down for 60 ticks and the lamp goes on the 61st, unless setTickCountdown or a loaded tag
     * changes the value.
     */
    private int tickCountdown = 60;
    private static final double EFFECT_RADIUS = 2.5;
    private static final int REGEN_DURATION = 60;
    private static final int REGEN_AMPLIFIER = 0;
    /**
     * Regeneration is handed out once per 100 ticks and lasts REGEN_DURATION, 60 ticks, so players
     * in range have the effect for 60 of each 100 ticks.
     */
    private static final int REGEN_TICK_INTERVAL = 100;
    private int regenTicker = 0;

    // Periodically grants regeneration to nearby players and refills their air supply
    private void applyHealingEffects() {
        // Returning before the counter changes keeps regenTicker advancing on one side only, so
        // the interval is counted in that side's ticks.
        if (f_19853_.f_46443_) return;
        regenTicker++;
        if (regenTicker < REGEN_TICK_INTERVAL) return;
        regenTicker = 0;
        // Collects players whose box meets the lamp's box grown by 2.5 blocks on every side,
        // filtered by m_6084_. An empty list just ends the pulse, with the counter already reset.
        List<Player> nearbyPlayers = f_19853_.m_6443_(Player.class,
            m_142469_().m_82400_(EFFECT_RADIUS),
            Entity::m_6084_);
        for (Player player : nearbyPlayers) {
            player.m_7292_(new MobEffectInstance(
                MobEffects.f_19605_, REGEN_DURATION, REGEN_AMPLIFIER, false, true, true));
            int currentAir = player.m_20146_();
            int maxAir = player.m_6062_();
            // Air is refilled to the maximum only when it is below it, and only those players get
            // the bubble particles; a player with full air gets regeneration alone.
            if (currentAir < maxAir) {
                player.m_20301_(maxAir);
                if (f_19853_ instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123795_,
                        player.m_20185_(), player.m_20186_() + player.m_20192_(), player.m_20189_(),
                        10, 0.4, 0.2, 0.4, 0.1);
                }
            }
        }
    }

    public RotatingGlowstoneEntity(EntityType<? extends RotatingGlowstoneEntity> entityType, Level level) {
        super(entityType, level);
        // The super call has already registered both values through m_8097_, so these calls only
        // set them again to the same defaults.
        this.f_19804_.m_135381_(DATA_ROTATION, 0.0F);
        this.f_19804_.m_135381_(DATA_ROTATION_SPEED, 2.0F);
    }

    public RotatingGlowstoneEntity(Level level, Vec3 position) {
        this(ModEntityTypes.ROTATING_GLOWSTONE_ENTITY.get(), level);
        this.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
        this.m_20256_(Vec3.f_82478_);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_ROTATION, 0.0F);
        this.f_19804_.m_135372_(DATA_ROTATION_SPEED, 2.0F);
    }

    @Override
    public float m_6073_() {return 1.0F;}

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public boolean m_6097_() {
        return true;
    }

    @Override
    public boolean m_6094_() {return false;}

    public BlockState getBlockStateForRender() {
        return blockState;
    }

    @Override
    public Packet<?> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public float getRotation() {
        return this.f_19804_.m_135370_(DATA_ROTATION);
    }

    public float getRotationSpeed() {
        return this.f_19804_.m_135370_(DATA_ROTATION_SPEED);
    }

    public void setRotationSpeed(float speed) {
        this.f_19804_.m_135381_(DATA_ROTATION_SPEED, speed);
    }

    // Places a full-strength light block at the entity's position when it is inside water
    public boolean placeLightSource() {
        if (f_19853_.f_46443_) return false;
        // The position is taken afresh on each call and stored even when no light is placed, so a
        // later removeLightSource checks this spot.
        lightBlockPos = m_142538_();
        if (f_19853_.m_8055_(lightBlockPos).m_60734_() == Blocks.f_49990_) {
            // Places a level 15 light with the waterlogged property set, so the water stays in the
            // block. This only happens when the block here is f_49990_.
            f_19853_.m_7731_(lightBlockPos, Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 15).m_61124_(BlockStateProperties.f_61362_, true), 2);
            return true;
        }
        return false;
    }

    public void setLightBlockPos(BlockPos lightBlockPos) {
        this.lightBlockPos = lightBlockPos;
    }

    private void removeLightSource() {
        // Acts only if the stored spot still holds the light block, so anything put there since is
        // left untouched. A null position does nothing; it is null when neither placeLightSource,
        // setLightBlockPos nor a loaded tag has set it.
        if (lightBlockPos != null && f_19853_.m_8055_(lightBlockPos).m_60734_() == Blocks.f_152480_) {
            // The fluid at the spot decides the replacement: water goes back when this check
            // passes, and otherwise the spot gets the f_50016_ state.
            if (f_19853_.m_6425_(lightBlockPos).m_76170_()) {
                f_19853_.m_7731_(lightBlockPos, Blocks.f_49990_.m_49966_(), 3);
            } else {
                f_19853_.m_7731_(lightBlockPos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    private void spawnBreakParticles() {
        if (f_19853_.f_46443_) {
            BlockState state = Blocks.f_50386_.m_49966_();
            // Twenty break particles of the glowstone block, scattered over the entity's width and
            // height, each with a small random velocity on every axis. Nothing is spawned unless
            // f_46443_ is set.
            for (int i = 0; i < 20; i++) {
                f_19853_.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                    this.m_20185_() + (f_19796_.nextDouble() - 0.5D) * this.m_20205_(),
                    this.m_20186_() + f_19796_.nextDouble() * this.m_20206_(),
                    this.m_20189_() + (f_19796_.nextDouble() - 0.5D) * this.m_20205_(),
                    (f_19796_.nextDouble() - 0.5D) * 0.5D,
                    (f_19796_.nextDouble() - 0.5D) * 0.5D,
                    (f_19796_.nextDouble() - 0.5D) * 0.5D);
            }
        }
    }

    private void playBreakSound() {
        f_19853_.m_5594_(null, m_142538_(), Blocks.f_50386_.m_49962_(Blocks.f_50386_.m_49966_()).m_56775_(), SoundSource.BLOCKS, 0.3F, 1.0F);
    }

    public void setTickCountdown(int ticks) {
        this.tickCountdown = ticks;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Healing and the countdown run only where f_46443_ is false, which is also the side that
        // changes light blocks.
        if (!f_19853_.f_46443_) {
            applyHealingEffects();
            if (hasRemovalTimer && tickCountdown > 0) {
                tickCountdown--;
            } else if (hasRemovalTimer && tickCountdown <= 0) {
                removeLightSource();
                this.m_146870_();
            }
        }
        // The spin angle advances locally on the f_46443_ side only. At the default speed of 2 it
        // runs 0, 2, 4 and wraps from 358 to 0, one turn per 180 ticks.
        if (f_19853_.f_46443_) {
            float currentRotation = this.f_19804_.m_135370_(DATA_ROTATION);
            float rotationSpeed = this.f_19804_.m_135370_(DATA_ROTATION_SPEED);
            this.f_19804_.m_135381_(DATA_ROTATION, (currentRotation + rotationSpeed) % 360.0F);
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Any damage breaks the lamp at once, whatever the source or amount, and returning true
        // reports the hit as taken.
        if (!this.f_19853_.f_46443_) {
            removeLightSource();
            this.m_146870_();
        } else {
            spawnBreakParticles();
        }
        playBreakSound();
        return true;
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        // The light is cleared on every removal path except chunk unloads, so a discarded lamp
        // leaves no light block in place while an unloaded lamp keeps its light.
        if (!f_19853_.f_46443_ && reason != RemovalReason.UNLOADED_TO_CHUNK) {removeLightSource();}
        // Break effects play when the lamp is killed or while its timer is still on. A lamp made
        // permanent and removed for any other reason leaves without them.
        if (reason == RemovalReason.KILLED || hasRemovalTimer) {
            playBreakSound();
            spawnBreakParticles();
        }
        super.m_142687_(reason);
    }

    // Right-clicking makes the lamp permanent by disabling its removal timer
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // The flag only ever goes from true to false here, so a second click just reports that the
        // lamp is already permanent.
        if (!f_19853_.f_46443_) {
            if (hasRemovalTimer) {
                hasRemovalTimer = false;
                player.m_5661_(new TextComponent("Timer removed: The lamp will stay until destroyed.")
                    .m_130940_(ChatFormatting.GREEN), true);
            } else {
                player.m_5661_(new TextComponent("This lamp is already permanent!")
                    .m_130940_(ChatFormatting.YELLOW), true);
            }
        }
        // SUCCESS is returned on both sides, including when the lamp was already permanent.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("RotationSpeed")) {this.f_19804_.m_135381_(DATA_ROTATION_SPEED, tag.m_128457_("RotationSpeed"));}
        if (tag.m_128441_("Rotation")) {this.f_19804_.m_135381_(DATA_ROTATION, tag.m_128457_("Rotation"));}
        // The position is restored only when all three coordinate keys are present; m_7380_ writes
        // them only for a non-null lightBlockPos.
        if (tag.m_128441_("LightBlockX") && tag.m_128441_("LightBlockY") && tag.m_128441_("LightBlockZ")) {
            lightBlockPos = new BlockPos(tag.m_128451_("LightBlockX"), tag.m_128451_("LightBlockY"), tag.m_128451_("LightBlockZ"));
        }
        if (tag.m_128441_("TickCountdown")) {tickCountdown = tag.m_128451_("TickCountdown");}
        if (tag.m_128441_("RegenTicker")) { regenTicker = tag.m_128451_("RegenTicker");}
        // Read without a presence check, unlike the keys above, so the field is always overwritten
        // by what the tag gives.
        hasRemovalTimer = tag.m_128471_("HasRemovalTimer");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("RotationSpeed", this.f_19804_.m_135370_(DATA_ROTATION_SPEED));
        tag.m_128350_("Rotation", this.f_19804_.m_135370_(DATA_ROTATION));
        if (lightBlockPos != null) {
            tag.m_128405_("LightBlockX", lightBlockPos.m_123341_());
            tag.m_128405_("LightBlockY", lightBlockPos.m_123342_());
            tag.m_128405_("LightBlockZ", lightBlockPos.m_123343_());
        }
        tag.m_128405_("TickCountdown", tickCountdown);
        tag.m_128405_("RegenTicker", regenTicker);
        tag.m_128379_("HasRemovalTimer", hasRemovalTimer);
    }
}
