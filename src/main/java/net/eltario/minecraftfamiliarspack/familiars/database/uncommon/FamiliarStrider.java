/*
 * Registers an uncommon strider familiar, the lava walker effect it grants, the quest that unlocks
 * it and its potion ability. Quest progress builds on player ticks while the player rides a
 * Strider over lava: the horizontal position is kept in per-familiar persistent data, and each
 * move of at least one block adds one point, up to 250. Once progress reaches that target, using
 * one of two items on a Strider consumes one of them and runs the ritual that transforms that
 * Strider. The ability grants the registered effect for a very long time.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.uncommon;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.PersistentDataFactory;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.effect.familiar.uncommon.LavaWalkerEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarStrider {
    /**
     * Posts the registration event on the mod bus. Its ResourceLocation must stay equal to
     * FAMILIAR_ID, because the quest's persistent data and the ritual are keyed by that id.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(
                new RegisterFamiliarEvent(
                        new ResourceLocation("minecraftfamiliarspack", "familiar_strider"),
                        ModEntityTypes.FAMILIAR_STRIDER_ENTITY,
                        "Emberstride, the Molten Walker",
                        FamiliarRarity.UNCOMMON,
                        26.0f,
                        60,
                        "Minecraft Pack",
                        List.of(
                                new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_strider.png")
                        ),
                        "familiar.minecraftfamiliarspack.FamiliarStrider.description"
                )
        );
    }

    /**
     * The supplier runs only when the deferred registry fires, so LAVA_WALKER.get() is valid only
     * after registration, as in lavaWalker at use time.
     */
    public static final RegistryObject<MobEffect> LAVA_WALKER =
            ModEffects.MOB_EFFECTS.register("lava_walker", () ->
                    new LavaWalkerEffect(
                            MobEffectCategory.BENEFICIAL,
                            0xFF4500,
                            new ResourceLocation(
                                    "minecraftfamiliarspack",
                                    "textures/mob_effect/lava_walker.png"
                            ),
                            0xFF4500
                    )
            );

    private static final String LAVA_CROSSING_STRING = "Warped Fungus";
    private static final int QUEST_COLOR = 0xFF4500;
    private static final int LAVA_CROSSING_TARGET = 250;
    private static final String QUEST_NAME = "lavaCrossing";
    private static final ResourceLocation FAMILIAR_ID =
            new ResourceLocation("minecraftfamiliarspack", "familiar_strider");
    private static final String CUSTOM_MESSAGE =
            "{Name} acknowledges your mastery of the lava seas!";
    /**
     * Minimum distance between the stored and current block positions before a point counts. With
     * stored (10, 5) and a current (10, 6), the distance is 1.0 and earns one point.
     */
    private static final double MIN_TRAVEL_DISTANCE = 1.0D;
    /**
     * Tick modulus for the ambient lava particles and pop sound, which play only on ticks where a
     * point-earning move also happens.
     */
    private static final int PARTICLE_INTERVAL = 10;
    private static final float LAVA_POP_VOLUME = 0.01F;
    private static final float LAVA_POP_PITCH = 0.8F;

    private static final String LAST_X_KEY = "lavaCrossingLastX";
    private static final String LAST_Z_KEY = "lavaCrossingLastZ";

    /**
     * The annotation values reuse the constants, so the shown target and colour stay equal to what
     * the tracker enforces.
     */
    @QuestCategory(value = "movementQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = LAVA_CROSSING_TARGET, currentInt = 0, targetString = LAVA_CROSSING_STRING, IntxInt_String = true)
    @SubscribeEvent
    public static void lavaCrossing(TickEvent.PlayerTickEvent event) {
        // An interval of 1 lets every end-phase tick through. The two phases are filtered so each
        // tick is not counted twice.
        if (!MethodCreationFactory.processTickEveryIntervalPhaseEnd(event, 1)) {
            return;
        }
        Player player = event.player;
        // Stops unless the shared quest gate accepts this player for lavaCrossing. The tick event
        // is passed through as well.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, "lavaCrossing", event)) {
            return;
        }
        // The player must be riding, and the entity from m_20202_ must be a Strider. Walking or
        // riding anything else earns nothing.
        if (!player.m_20159_() || !(player.m_20202_() instanceof Strider)) {
            return;
        }
        // Checks the fluid in the block at the strider's own position, since a strider stands on
        // the lava surface inside the top lava block, not the player's.
        BlockPos belowPos = player.m_20202_().m_142538_();
        if (!player.f_19853_.m_6425_(belowPos).m_192917_(Fluids.f_76195_)) {
            return;
        }
        // Math.floor keeps negative coordinates on the correct block. For x = -0.3, a plain int
        // cast gives 0, but floor gives -1.
        int currentX = (int) Math.floor(player.m_20185_());
        int currentZ = (int) Math.floor(player.m_20189_());
        // First tick on lava: store the starting position and wait for movement
        if (!PersistentDataFactory.hasPersistentKey(player, FAMILIAR_ID, "lavaCrossingLastX") ||
                !PersistentDataFactory.hasPersistentKey(player, FAMILIAR_ID, "lavaCrossingLastZ")) {
            // Both keys are written together. If either is missing, both are reset, so a
            // half-written pair never feeds the distance check.
            PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, "lavaCrossingLastX", currentX);
            PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, "lavaCrossingLastZ", currentZ);
            return;
        }
        // The distance is measured from the stored block position, not from the last tick, so slow
        // riding still adds up until it reaches a full block.
        double distance = PersistentDataFactory.getDistanceToPreviousPosition(player, FAMILIAR_ID, "lavaCrossingLastX", "lavaCrossingLastZ");
        if (distance >= MIN_TRAVEL_DISTANCE) {
            // Moves the stored position forward only after the threshold is met. The next point
            // then needs another block of travel from here.
            PersistentDataFactory.updatePositionIfMoved(player, FAMILIAR_ID, "lavaCrossingLastX", "lavaCrossingLastZ", MIN_TRAVEL_DISTANCE);
            // Adds one point, capped at LAVA_CROSSING_TARGET. The NoCompletion variant leaves
            // completion to the ritual in onStriderInteract. The result is true only when progress
            // changed.
            boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, "lavaCrossing", 1, LAVA_CROSSING_TARGET);
            if (progressUpdated) {
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null) {
                    // Eight particles burst one block above the player's position as visible
                    // feedback for each point.
                    EffectCreationFactory.createParticleExplosion(
                            serverLevel,
                            player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                            ParticleTypes.f_123744_,
                            8
                    );
                }
            }
            // For example, with PARTICLE_INTERVAL 10, a point-earning move on tick 40 also spawns
            // one particle and plays a faint, low-pitched pop at volume 0.01 and pitch 0.8.
            if (player.f_19797_ % PARTICLE_INTERVAL == 0) {
                ServerLevel serverLevel =
                        MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null) {
                    EffectCreationFactory.createParticleExplosion(
                            serverLevel,
                            player.m_20182_(),
                            ParticleTypes.f_123756_,
                            1
                    );
                    MethodCreationFactory.playSound(player, SoundEvents.f_12032_, LAVA_POP_VOLUME, LAVA_POP_PITCH);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onStriderInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        // Unlike the tick handler, this gate takes no event argument.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, "lavaCrossing")) {
            return;
        }
        if (!(event.getTarget() instanceof Strider)) {
            return;
        }
        Strider strider = (Strider) event.getTarget();
        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        // Returns unless the held stack matches one of the two accepted items, so other
        // interactions with Striders are left alone.
        if (!heldItem.m_150930_(Items.f_41955_) && !heldItem.m_150930_(Items.f_41954_)) {
            return;
        }
        // Below 250, nothing happens and no item is used, so the player keeps the item until the
        // quest is done.
        int progress = FamiliarDataFactory.getHighestQuestProgress(player, "lavaCrossing");
        if (progress >= LAVA_CROSSING_TARGET) {
            // The item is consumed before the ritual call, and creative players keep theirs.
            MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);
            // Hands the ritual to the shared helper with the quest name, target, ritual tag,
            // familiar id, particle, sound and a message whose {Name} placeholder is filled in by
            // the helper.
            RitualCreationUtil.checkProgressAndtransformInteractedEntity(player, strider, QUEST_NAME,
                    LAVA_CROSSING_TARGET,
                    "RitualStrider", FAMILIAR_ID, ParticleTypes.f_123756_,
                    SoundEvents.f_12459_, CUSTOM_MESSAGE);
        }
    }

    private static final String LAVA_WALKER_STRING = "Lava Walker";
    private static final int LAVA_WALKER_COLOR = 0xFF4500;
    private static final int OBSIDIAN_RADIUS = 2;
    private static final int OBSIDIAN_DURATION_TICKS = 20;
    private static final String BLOCK_PREFIX = "block_";
    private static final int SMOKE_PARTICLE_COUNT = 3;
    private static final float SMOKE_SPREAD_X = 0.2F;
    private static final float SMOKE_SPREAD_Y = 0.1F;
    private static final float SMOKE_SPREAD_Z = 0.2F;
    private static final float LAVA_EXTINGUISH_VOLUME = 0.1F;
    private static final float LAVA_EXTINGUISH_PITCH = 0.1F;
    private static final int LAVA_PARTICLE_COUNT = 3;

    /**
     * The potionEffect id must match the "lava_walker" name registered for LAVA_WALKER in the same
     * namespace.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:lava_walker")
    @AbilityFormat(targetString = LAVA_WALKER_STRING, color = LAVA_WALKER_COLOR)
    public static void lavaWalker(Player player) {
        // Does nothing unless the shared ability gate accepts this player for lavaWalker.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "lavaWalker")) return;

        // A duration of Integer.MAX_VALUE ticks keeps the effect from running out in normal play,
        // and amplifier 0 gives the effect's first level.
        EffectCreationFactory.applyPotionEffect(
                player,
                LAVA_WALKER.get(),
                Integer.MAX_VALUE,
                0,
                false,
                true
        );
    }
}
