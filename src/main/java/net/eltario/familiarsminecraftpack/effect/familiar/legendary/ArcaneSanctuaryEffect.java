/*
 * Runs a sneak-triggered cage on the server side. Each tick, m_6742_ compares the current sneak
 * flag with the one stored in persistent data under FAMILIAR_ID. Only a fresh sneak press with no
 * active cage builds a cage. Building records an ArcaneSanctuaryState in the static
 * ACTIVE_SANCTUARIES map, places barriers on replaceable perimeter blocks, sends a long-lived
 * particle outline to clients and adds two +1000 attribute modifiers. While a cage exists, every
 * 20 game ticks adds scattered particles. releaseSanctuary undoes all of this and is reached by
 * right-clicking a recorded barrier, by logout, by death or by m_6386_; it removes the map entry
 * last.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.legendary;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.factory.PersistentDataFactory;
import net.eltario.familiarsminecraftpack.particle.ModParticles;
import net.eltario.familiarsreimaginedapi.network.ModNetworking;
import net.eltario.familiarsreimaginedapi.network.packet.ParticleGroupPacket;
import net.eltario.familiarsreimaginedapi.particle.array.CustomParticleGroup;

/**
 * Arcane Sanctuary: Sneaking encloses the player in an 11x5x11 barrier cage and grants heavy armor.
 * Right-clicking any barrier block releases the sanctuary.
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class ArcaneSanctuaryEffect extends MobEffectFactory {

    /**
     * Passes category, color, icon and text color unchanged to the factory base.
     */
    public ArcaneSanctuaryEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    /**
     * The cage spans -5..+5 on X and Z around the center, giving an 11-block-wide square.
     */
    private static final int BARRIER_RADIUS = 5;
    /**
     * Together with BARRIER_HEIGHT_ABOVE this gives Y offsets -1..+3, five layers: the -1 layer is
     * the floor and the +3 layer is the roof.
     */
    private static final int BARRIER_HEIGHT_BELOW = 1;
    private static final int BARRIER_HEIGHT_ABOVE = 3;
    private static final int SANCTUARY_DURATION_TICKS = 60;
    /**
     * Particle count sent for each barrier block at the moment it is placed.
     */
    private static final int BARRIER_SPAWN_PARTICLES = 2;

    /**
     * Shared by the tick method, releaseSanctuary and the three event handlers; an entry for a
     * UUID means that player's cage is active, and it is static so every instance and handler sees
     * the same map.
     */
    private static final Map<UUID, ArcaneSanctuaryState> ACTIVE_SANCTUARIES = new HashMap<>();
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_evoker");
    /**
     * Persistent boolean that holds last tick's sneak flag, read and written under FAMILIAR_ID so
     * edge detection survives between ticks.
     */
    private static final String LAST_SNEAK_STATE_KEY = "lastSneakState";

    /**
     * One fixed UUID serves both attribute modifiers, so removal finds exactly the modifiers that
     * activation added.
     */
    private static final UUID INVINCIBILITY_UUID = UUID.fromString("7A8B9C2D-3E4F-5A6B-7C8D-9E0F1A2B3C4D");

    /**
     * Per-player cage record, created on activation and dropped from ACTIVE_SANCTUARIES at the end
     * of releaseSanctuary.
     */
    public static class ArcaneSanctuaryState {
        public final Player caster;
        public final BlockPos centerPosition;
        public final Set<BlockPos> barrierPositions;
        /**
         * Null until the outline is sent and set back to null once the removal packet goes out, so
         * the removal packet is sent at most once.
         */
        public UUID particleGroupId;

        public ArcaneSanctuaryState(Player caster, BlockPos centerPosition) {
            this.caster = caster;
            this.centerPosition = centerPosition;
            // Filled only with positions where a barrier was actually placed, so release and the
            // click check touch only those blocks.
            this.barrierPositions = new HashSet<>();
            this.particleGroupId = null;
        }
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:arcane_sanctuary";
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) return;

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // Returning here also skips storing the sneak flag, so this tick does not count toward
        // edge detection.
        if (level == null) return;

        UUID playerUUID = player.m_142081_();
        boolean isCurrentlySneaking = player.m_6047_();
        // Defaults to false, so a player who is already sneaking on the first tick with no stored
        // value counts as a fresh press.
        Boolean wasSneak = PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, LAST_SNEAK_STATE_KEY, false);
        boolean isActive = ACTIVE_SANCTUARIES.containsKey(playerUUID);

        // Rising-edge test: if the stored flag was false and the player sneaks now, the cage
        // builds; holding sneak keeps wasSneak true, so it builds once per press, and sneaking
        // while active never builds a second cage.
        if (isCurrentlySneaking && !wasSneak && !isActive) {
            // Activate sanctuary
            BlockPos playerPos = player.m_142538_();
            ArcaneSanctuaryState state = new ArcaneSanctuaryState(player, playerPos);
            ACTIVE_SANCTUARIES.put(playerUUID, state);

            createBarrierStructure(level, player, state);

            // Make player invincible
            makePlayerInvincible(player, true);

            MethodCreationFactory.displayPlayerMessage(player, "Sanctuary active! Right-click any barrier to release.", ChatFormatting.BLUE);
        } else if (isActive && level.m_46467_() % 20 == 0) { // Every 20 ticks (1 second)
            // Show maintenance particles on the barriers
            ArcaneSanctuaryState state = ACTIVE_SANCTUARIES.get(playerUUID);
            createBarrierMaintenanceEffect(level, state);
        }

        // Written on every tick that reaches here, whichever branch ran, so the next tick compares
        // against this tick's flag.
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, LAST_SNEAK_STATE_KEY, isCurrentlySneaking);
    }


    /**
     * Visits 11*11*5 = 605 offsets; the 9*9*3 = 243 interior ones fail the perimeter test, leaving
     * 362 shell positions that may receive a barrier.
     */
    private static void createBarrierStructure(ServerLevel level, Player player, ArcaneSanctuaryState state) {
        BlockPos center = state.centerPosition;

        // Create the barrier structure around the player
        for (int x = -BARRIER_RADIUS; x <= BARRIER_RADIUS; x++) {
            for (int z = -BARRIER_RADIUS; z <= BARRIER_RADIUS; z++) {
                for (int y = -BARRIER_HEIGHT_BELOW; y <= BARRIER_HEIGHT_ABOVE; y++) {
                    BlockPos pos = center.m_142082_(x, y, z);

                    // Only place barriers on the outer walls and top/bottom
                    boolean isPerimeter = (x == -BARRIER_RADIUS || x == BARRIER_RADIUS ||
                            z == -BARRIER_RADIUS || z == BARRIER_RADIUS ||
                            y == -BARRIER_HEIGHT_BELOW || y == BARRIER_HEIGHT_ABOVE);

                    if (isPerimeter) {
                        // Only place barrier if it's air or a replaceable block
                        BlockState currentBlock = level.m_8055_(pos);
                        // Only air or blocks whose material is replaceable are overwritten; solid
                        // blocks stay, are not recorded, and leave gaps in the shell.
                        if (currentBlock.m_60795_() || currentBlock.m_60767_().m_76336_()) {
                            state.barrierPositions.add(pos);
                            // Flag 3 both notifies neighbours and sends the change to clients, so
                            // the new barrier is visible at once.
                            level.m_7731_(pos, Blocks.f_50375_.m_49966_(), 3);

                            // Create particle effect when barrier appears
                            level.m_8767_(ParticleTypes.f_123809_,
                                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                                    BARRIER_SPAWN_PARTICLES, 0.2, 0.2, 0.2, 0.01);
                        }
                    }
                }
            }
        }

        // Play activation effects
        Vec3 playerPos = player.m_20182_();
        // The ring is centered half a block above the player's feet with radius BARRIER_RADIUS - 2
        // = 3.
        EffectCreationFactory.createParticleRing(level, playerPos.m_82520_(0, 0.5, 0),
                ParticleTypes.f_123809_, BARRIER_RADIUS - 2, 4, 0.2);

        // Use MethodCreationFactory for sound
        MethodCreationFactory.playSound(player, SoundEvents.f_11736_, 1.0f, 1.5f);

        // Create persistent particle outline
        createBarrierParticleOutline(level, state);
    }

    private static void createBarrierParticleOutline(ServerLevel level, ArcaneSanctuaryState state) {
        BlockPos center = state.centerPosition;
        // Horizontally centered on the block but at its bottom Y, so the offsets below line up
        // with the block-offset ranges used for placement.
        Vec3 centerVec = new Vec3(center.m_123341_() + 0.5, center.m_123342_(), center.m_123343_() + 0.5);

        // Create infinite lifetime particle group
        CustomParticleGroup group = new CustomParticleGroup((ParticleOptions) ModParticles.SANCTUARY_BARRIER.get(), centerVec);
        group.setLifetime(Integer.MAX_VALUE);

        // With a 0.5 step, each run from -5 to 5 yields 21 points, so the floor and roof get 84
        // each and the four pillars, stepping -1 to 3, get 9 each: 204 points, with corners
        // repeated.
        double particleSpacing = 0.5;

        // Bottom outline
        for (double x = -BARRIER_RADIUS; x <= BARRIER_RADIUS; x += particleSpacing) {
            addPersistentParticle(group, new Vec3(x, -BARRIER_HEIGHT_BELOW, -BARRIER_RADIUS));
            addPersistentParticle(group, new Vec3(x, -BARRIER_HEIGHT_BELOW, BARRIER_RADIUS));
        }
        for (double z = -BARRIER_RADIUS; z <= BARRIER_RADIUS; z += particleSpacing) {
            addPersistentParticle(group, new Vec3(-BARRIER_RADIUS, -BARRIER_HEIGHT_BELOW, z));
            addPersistentParticle(group, new Vec3(BARRIER_RADIUS, -BARRIER_HEIGHT_BELOW, z));
        }

        // Top outline
        for (double x = -BARRIER_RADIUS; x <= BARRIER_RADIUS; x += particleSpacing) {
            addPersistentParticle(group, new Vec3(x, BARRIER_HEIGHT_ABOVE, -BARRIER_RADIUS));
            addPersistentParticle(group, new Vec3(x, BARRIER_HEIGHT_ABOVE, BARRIER_RADIUS));
        }
        for (double z = -BARRIER_RADIUS; z <= BARRIER_RADIUS; z += particleSpacing) {
            addPersistentParticle(group, new Vec3(-BARRIER_RADIUS, BARRIER_HEIGHT_ABOVE, z));
            addPersistentParticle(group, new Vec3(BARRIER_RADIUS, BARRIER_HEIGHT_ABOVE, z));
        }

        // Corner pillars
        for (double y = -BARRIER_HEIGHT_BELOW; y <= BARRIER_HEIGHT_ABOVE; y += particleSpacing) {
            addPersistentParticle(group, new Vec3(-BARRIER_RADIUS, y, -BARRIER_RADIUS));
            addPersistentParticle(group, new Vec3(-BARRIER_RADIUS, y, BARRIER_RADIUS));
            addPersistentParticle(group, new Vec3(BARRIER_RADIUS, y, -BARRIER_RADIUS));
            addPersistentParticle(group, new Vec3(BARRIER_RADIUS, y, BARRIER_RADIUS));
        }

        // Kept so releaseSanctuary can name this group in its removal packet.
        state.particleGroupId = group.getGroupId();

        // Send to clients
        ModNetworking.INSTANCE.send(
                PacketDistributor.TRACKING_CHUNK.with(() -> level.m_46745_(center)),
                new ParticleGroupPacket(group, null)
        );
    }

    private static void addPersistentParticle(CustomParticleGroup group, Vec3 offset) {
        // Every member is given a lifetime of Integer.MAX_VALUE, zero velocity, a fixed size and a
        // fixed color, so the outline stays in place until removed.
        CustomParticleGroup.CustomParticleGroupMember particle = group.addParticleWithProperties(offset);

        // Configure for persistent, no-movement particles
        particle.setLifetime(Integer.MAX_VALUE);
        particle.setVelocity(Vec3.f_82478_);
        particle.setSize(2.5f);
        particle.setColor(0x6A5ACD); // Slate blue

        // Disable all movement phases
        particle.setPhaseDurations(0, Integer.MAX_VALUE, 0); // Only constant phase
        particle.setDriftPhysics(0, 0, 0); // No drift movement
        particle.setBloomVelocityDecay(1.0f); // No velocity decay
        particle.setDriftAirDrag(1.0f); // No air drag
    }

    /**
     * Order is particles, blocks, modifiers, effects and message, then the map entry; a null level
     * returns before any step, leaving the entry and the modifiers in place.
     */
    private static void releaseSanctuary(Player player, ArcaneSanctuaryState state) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        UUID playerUUID = player.m_142081_();

        // Clean up particle group
        if (state.particleGroupId != null) {
            // Send empty group to remove particles
            CustomParticleGroup dummyGroup = new CustomParticleGroup((ParticleOptions) ModParticles.SANCTUARY_BARRIER.get(), Vec3.f_82478_);
            // A lifetime-0 group is paired with the stored group id in the packet, and goes only
            // to players tracking the center chunk.
            dummyGroup.setLifetime(0);
            ModNetworking.INSTANCE.send(
                    PacketDistributor.TRACKING_CHUNK.with(() -> level.m_46745_(state.centerPosition)),
                    new ParticleGroupPacket(dummyGroup, state.particleGroupId)
            );
            state.particleGroupId = null;
        }

        // Remove all barrier blocks
        for (BlockPos pos : state.barrierPositions) {
            // Any recorded position that no longer holds a barrier is left as is, so blocks placed
            // there since are not erased.
            if (level.m_8055_(pos).m_60734_() == Blocks.f_50375_) { // Only remove if it's still a barrier block
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); // Replace with air

                // Create particle effect when barrier breaks
                level.m_8767_(ParticleTypes.f_123759_,
                        pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                        1, 0.1, 0.1, 0.1, 0.01);
            }
        }

        // Removes both modifiers; this is a no-op if they are already gone.
        makePlayerInvincible(player, false);

        // Play breaking effects
        Vec3 playerPos = player.m_20182_();
        EffectCreationFactory.createParticleRing(level, playerPos.m_82520_(0, 0.5, 0),
                ParticleTypes.f_123759_, BARRIER_RADIUS - 2, 6, 0.2);

        // Use MethodCreationFactory for sound
        MethodCreationFactory.playSound(player, SoundEvents.f_11738_, 0.8f, 1.0f);

        MethodCreationFactory.displayPlayerMessage(player, "Sanctuary released.", ChatFormatting.GRAY);

        // Removing the entry last lets a new sneak press start a fresh cage on a later tick.
        ACTIVE_SANCTUARIES.remove(playerUUID);
    }

    private static void makePlayerInvincible(Player player, boolean invincible) {
        if (invincible) {
            // Both modifiers add 1000 to their attribute by ADDITION and share INVINCIBILITY_UUID.
            safeAddModifier(player, Attributes.f_22284_, INVINCIBILITY_UUID, "Sanctuary Invincibility", 1000.0, AttributeModifier.Operation.ADDITION);
            safeAddModifier(player, Attributes.f_22285_, INVINCIBILITY_UUID, "Sanctuary Toughness", 1000.0, AttributeModifier.Operation.ADDITION);
        } else {
            safeRemoveModifier(player, Attributes.f_22284_, INVINCIBILITY_UUID, false);
            safeRemoveModifier(player, Attributes.f_22285_, INVINCIBILITY_UUID, false);
        }
    }

    /**
     * Adds only when the entity has the attribute and no modifier with this UUID is present, so
     * repeated activation never stacks a second copy.
     */
    private static void safeAddModifier(LivingEntity entity, Attribute attribute, UUID uuid, String name, double amount, AttributeModifier.Operation operation) {
        AttributeInstance attributeInstance = entity.m_21051_(attribute);
        if (attributeInstance != null) {
            AttributeModifier modifier = attributeInstance.m_22111_(uuid);
            if (modifier == null) {
                attributeInstance.m_22125_(new AttributeModifier(uuid, name, amount, operation));
            }
        }
    }

    /**
     * Looks the modifier up first, so an absent attribute or modifier makes this a no-op; the
     * boolean argument does not change what happens.
     */
    private static void safeRemoveModifier(LivingEntity entity, Attribute attribute, UUID uuid, boolean prioritizePersistent) {
        AttributeInstance attributeInstance = entity.m_21051_(attribute);
        if (attributeInstance != null) {
            AttributeModifier modifier = attributeInstance.m_22111_(uuid);
            if (modifier != null) {
                attributeInstance.m_22120_(uuid);
            }
        }
    }

    /**
     * Each recorded barrier has a 5% chance per call, so about 18 particles appear per second on
     * average for a full 362-block shell.
     */
    private static void createBarrierMaintenanceEffect(ServerLevel level, ArcaneSanctuaryState state) {
        // Subtle maintenance particles on the barriers
        for (BlockPos pos : state.barrierPositions) {
            if (level.f_46441_.nextFloat() < 0.05f) { // 5% chance each check
                level.m_8767_(ParticleTypes.f_123809_,
                        pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                        1, 0.1, 0.1, 0.1, 0.01);
            }
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returns true for every duration and amplifier.
        return true; // Continuous effect
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // The base call runs first, then any active cage for this player is released, taking down
        // its blocks and modifiers.
        super.m_6386_(entity, attributeMap, amplifier);

        if (!(entity instanceof Player player)) {
            return;
        }

        UUID playerUUID = player.m_142081_();
        ArcaneSanctuaryState state = ACTIVE_SANCTUARIES.get(playerUUID);

        if (state != null) {
            releaseSanctuary(player, state);
        }
    }

    @SubscribeEvent
    public static void onBlockRightClick(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getPlayer();
        if (player.f_19853_.f_46443_) return;

        UUID playerUUID = player.m_142081_();
        ArcaneSanctuaryState state = ACTIVE_SANCTUARIES.get(playerUUID);

        if (state == null) return;

        BlockPos clickedPos = event.getPos();
        BlockState clickedBlock = player.f_19853_.m_8055_(clickedPos);

        // Check if they right-clicked a barrier block
        if (clickedBlock.m_60734_() == Blocks.f_50375_ && state.barrierPositions.contains(clickedPos)) {
            // Canceling stops the click from having any other effect on that block.
            event.setCanceled(true);
            releaseSanctuary(player, state);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Releasing at logout takes the cage blocks down and strips the modifiers before the
        // player leaves, and clears the map entry.
        Player player = event.getPlayer();
        UUID playerUUID = player.m_142081_();

        ArcaneSanctuaryState state = ACTIVE_SANCTUARIES.get(playerUUID);

        // Clean up active sanctuary
        if (state != null) {
            releaseSanctuary(player, state);
        }
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Non-player deaths are ignored; a player who dies inside a cage has it fully released.
        if (!(event.getEntity() instanceof Player player)) return;

        UUID playerUUID = player.m_142081_();

        ArcaneSanctuaryState state = ACTIVE_SANCTUARIES.get(playerUUID);

        // If they died while in sanctuary, clean it up properly
        if (state != null) {
            releaseSanctuary(player, state);
        }
    }
}
