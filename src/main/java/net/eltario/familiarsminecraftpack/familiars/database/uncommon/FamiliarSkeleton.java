/*
 * Sets up a skeleton-themed familiar. At mod load it registers the familiar with the API and
 * registers a step handler for a timed summon sequence. An item quest is finished by hand when a
 * player places one of two skull blocks, which spawns a ritual skeleton that RitualCreationUtil
 * then checks and transforms. A hotkey ability removes the player's nearby trio summons, spawns
 * three new ones and starts a particle and sound sequence, while a ticking ability keeps the
 * BACKUP_BONES effect matched to the shared "backupBones" cooldown. Sequence state lives in
 * FamiliarSequenceProcessor.activeSequences, keyed first by player UUID and then by
 * "skeletalTrioSummon". startSkeletalTrioSummonSequence must store it there before the registered
 * handler can step it and finally remove it.
 */
package net.eltario.familiarsminecraftpack.familiars.database.uncommon;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.SkeletonTrioEntity;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsminecraftpack.particle.ModParticles;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

/**
 * The familiarID namespace and path here must stay equal to FAMILIAR_ID below, which is passed to
 * the registration event and the ritual utility.
 */
@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_skeleton", xpLevelCost = 20)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarSkeleton {

    /**
     * Used only as the menu scale argument of RegisterFamiliarEvent in register().
     */
    private static final float MENU_SCALE = 30f;
    private static final int MENU_Y_OFFSET = 80;
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_skeleton");
    /**
     * Must stay a compile-time constant because the AbilityFormat annotations use it as well as
     * the effect's two colour arguments.
     */
    private static final int ABILITY_COLOR = 0xC0C0C0;

    /**
     * Posts the registration event on the mod bus first, then binds the "skeletalTrioSummon"
     * handler. That name must equal the key startSkeletalTrioSummonSequence stores state under, or
     * no stored state will be stepped.
     */
    public static void register() {

        // Register this familiar to the mod bus
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Tell the api we want to be loaded
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_SKELETON_ENTITY,
                "The Bone Father",
                FamiliarRarity.UNCOMMON,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_skeleton.png")),
                "familiar.familiarsminecraftpack.FamiliarSkeleton.description"
        ));

        // Step handler for the skeletal trio summon sequence
        FamiliarSequenceProcessor.registerSequence("skeletalTrioSummon", (player, state) -> {
            // Any other object stored under this key is refused without processing, which also
            // avoids a bad cast on the lines below.
            if (!(state instanceof SkeletalTrioSummonState)) {
                return false;
            }

            // The step runs before completion is read, so the handler returns false on the same
            // call that reaches totalSteps; with the default of 10 it returns true on calls one to
            // nine.
            processSkeletalTrioSummon(player, (SkeletalTrioSummonState)state);
            return !((SkeletalTrioSummonState)state).isComplete();
        });
    }

    /**
     * The supplier runs when the deferred register fires, so BACKUP_BONES.get() is only usable
     * after registration. The potionEffect string on applyBackupBonesEffect refers to this
     * "backup_bones" path.
     */
    public static final RegistryObject<MobEffect> BACKUP_BONES = ModEffects.MOB_EFFECTS.register("backup_bones",
            () -> new BaseEmptyEffect(
                    MobEffectCategory.BENEFICIAL,
                    ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/backup_bones.png"),
                    ABILITY_COLOR)
    );


    // QUEST
    private static final String QUEST_NAME = "boneCollector";
    /**
     * Read in three places: the quest annotation, the placement check and the ritual utility. A
     * progress of 12 does nothing, while 13 or more triggers the ritual.
     */
    private static final int BONE_COLLECTOR_TARGET = 13;
    private static final int QUEST_COLOR = 0x32CD32;
    private static final String BONE_COLLECTOR_STRING = "Skeleton Skull";
    /**
     * The {Name} placeholder is not filled in here; the string is handed as-is to
     * RitualCreationUtil.
     */
    private static final String CUSTOM_MESSAGE = "{Name} rises to marshal the dead once more.";
    /**
     * One ItemStack instance is built once and passed to the head slot of every ritual skeleton.
     */
    private static final ItemStack SKULL_EQUIPMENT = new ItemStack(Items.f_42678_);
    // Skeletal trio summon sequence settings
    private static final int SKELETON_SUMMON_DURATION = 10;
    private static final float INITIAL_SOUND_VOLUME = 1.0f;
    private static final float INITIAL_SOUND_PITCH = 1.0f;
    /**
     * Base radius of the summon rings, which grow by 0.3 and 0.5 at steps 5 and 10, giving 1.2,
     * 1.5 and 1.7 blocks.
     */
    private static final float SOUL_RING_RADIUS = 1.2f;
    /**
     * Base particle count per ring, raised by 5 and 8 at the later steps, giving 15, 20 and 23
     * particles.
     */
    private static final int SOUL_PARTICLE_COUNT = 15;
    /**
     * Shared by the real summon in backupBones and the spawn-location raycast in
     * applyBackupBonesEffect, so the spot the tick routine raycasts is the one the ability later
     * uses.
     */
    private static final double RAYCAST_DISTANCE = 16.0;
    /**
     * Passed with the raycast hit to getPositionWithOffset in backupBones and to
     * raycastSpawnLocation in applyBackupBonesEffect.
     */
    private static final double HEIGHT_OFFSET = 0.5;

    /**
     * Because manual completion is set, this file acts on the quest only through onSkullPlacement,
     * which compares the highest recorded progress with BONE_COLLECTOR_TARGET.
     */
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
    @QuestCategory(value = "itemQuest", titleColor = QUEST_COLOR, ManualCompletionCheckItemQuest = true)
    @QuestProgress(targetInt = BONE_COLLECTOR_TARGET, targetString = BONE_COLLECTOR_STRING)
    public static Set<Item> boneCollector() {
        // Set.of returns an immutable one-element set, so callers cannot add items to the quest
        // through the returned value.
        return Set.of(Items.f_42500_);
    }

    /**
     * Acts only when a player places one of the two checked skull blocks after reaching the quest
     * target. It plays a particle burst at the block centre, passes the block position to the
     * level, then spawns the ritual skeleton there.
     */
    @SubscribeEvent
    public static void onSkullPlacement(BlockEvent.EntityPlaceEvent event) {
        // Placements by non-player entities are ignored entirely.
        if (event.getEntity() instanceof Player player) {
            Block placedBlock = event.getPlacedBlock().m_60734_();
            // Compared by identity against exactly these two block constants; any other placed
            // block returns without reading quest data.
            if (placedBlock == Blocks.f_50310_ || placedBlock == Blocks.f_50311_) {
                // Use the highest recorded quest progress
                int progress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
                // Every qualifying placement repeats the ritual, so a player at or above 13 gets a
                // new skeleton for each such skull they place.
                if (progress >= BONE_COLLECTOR_TARGET) {
                    ServerLevel level = MethodCreationFactory.getServerLevel(player);
                    // A null level skips only the particle burst; the block call and the skeleton
                    // spawn below still run.
                    if (level != null) {
                        BlockPos skullPos = event.getPos();
                        // Adding 0.5 to each block coordinate centres the burst; for a skull at
                        // (4, 70, -2) it is centred on (4.5, 70.5, -1.5).
                        EffectCreationFactory.createParticleExplosion(
                                level,
                                new Vec3(skullPos.m_123341_() + 0.5, skullPos.m_123342_() + 0.5, skullPos.m_123343_() + 0.5),
                                ParticleTypes.f_123746_, 8
                        );
                    }

                    BlockPos skullPos = event.getPos();
                    player.f_19853_.m_7471_(skullPos, false);
                    spawnRitualSkeleton(player, skullPos);
                }
            }
        }
    }



    /**
     * Builds a vanilla-typed Skeleton at the skull's block, adds it to the level, gives it the
     * head item and hands it to RitualCreationUtil. The utility receives the quest name and target
     * so it can apply its own progress check before transforming the entity.
     */
    private static void spawnRitualSkeleton(Player player, BlockPos skullPos) {
        Skeleton skeleton = EntityType.f_20524_.m_20615_(player.f_19853_);
        // If the entity type returns no entity, nothing is spawned or transformed, although the
        // caller has already acted on the block.
        if (skeleton != null) {
            // Only x and z are centred; y stays at the block's own level, so a skull at (4, 70,
            // -2) gives a skeleton at (4.5, 70, -1.5).
            skeleton.m_6034_(skullPos.m_123341_() + 0.5, skullPos.m_123342_(), skullPos.m_123343_() + 0.5);
            player.f_19853_.m_7967_(skeleton);

            // The head item is set after the entity has been added to the level.
            skeleton.m_8061_(EquipmentSlot.HEAD, SKULL_EQUIPMENT);

            // Availability check
            RitualCreationUtil.checkProgressAndtransformCreatedEntity(
                    player,
                    skeleton,
                    QUEST_NAME,
                    BONE_COLLECTOR_TARGET,
                    "RitualSkeleton",
                    FAMILIAR_ID,
                    ParticleTypes.f_123746_,
                    SoundEvents.f_12325_,
                    CUSTOM_MESSAGE
            );
        }
    }

    /**
     * Cancels damage to a player when the direct source entity is an arrow whose persistent data
     * carries the key "SkeletonOwnerUUID" with that player's UUID. Arrows with no key or with
     * another player's UUID hit normally.
     */
    @SubscribeEvent
    public static void onArrowDamage(LivingAttackEvent event) {
        if (event.getEntity() instanceof Player player) {
            if (event.getSource().m_7640_() instanceof AbstractArrow arrow) {
                // The UUID is read on the next line only after this check on the key passes.
                if (arrow.getPersistentData().m_128403_("SkeletonOwnerUUID")) {
                    UUID arrowOwnerUUID = arrow.getPersistentData().m_128342_("SkeletonOwnerUUID");
                    // The player's own UUID is the receiver of equals, so a null read from the tag
                    // simply fails to match.
                    if (player.m_142081_().equals(arrowOwnerUUID)) {
                        event.setCanceled(true);
                    }
                }
            }
        }
    }

    /**
     * Hotkey ability in slot 1 with a cooldown of 200. It runs the shared "backupBones" checks,
     * hands owned trio summons found within 100 blocks to Entity::m_146870_, raycasts a base
     * point, starts the visual sequence and spawns an archer and two guards at that point.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "hotkey", cooldown = 200)
    @LinkedAbilities(primed = "applyBackupBonesEffect")
    @AbilityFormat(targetString = "Skeletal Trio", color = ABILITY_COLOR, targetInt = 60, stringFirst = true)
    public static void backupBones(Player player) {
        // When the preemptive checks fail, nothing is searched, spawned or started.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "backupBones")) {
            return;
        }

        // Only a ServerLevel is searched; on any other level the search is skipped but the raycast
        // and spawning below still run.
        if (player.f_19853_ instanceof ServerLevel serverLevel) {
            // The player's box is grown by 100 on each side, so a player near the origin is
            // checked against entities roughly between -100 and 100 on each axis.
            AABB searchBox = player.m_142469_().m_82400_(100);
            List<SkeletonTrioEntity> existing = serverLevel.m_6443_(SkeletonTrioEntity.class, searchBox,
                    skeleton -> player.m_142081_().equals(skeleton.m_142504_()));

            // Matching summons go to m_146870_ before the new three are created, so the old ones
            // do not join the new count.
            existing.forEach(Entity::m_146870_);
        }

        // Uses the same distance and height offset as the tick-time raycast in
        // applyBackupBonesEffect.
        BlockHitResult hitResult = MethodCreationFactory.raycastFromPlayer(player, RAYCAST_DISTANCE, false);
        Vec3 baseSpawnPos = MethodCreationFactory.getPositionWithOffset(hitResult, HEIGHT_OFFSET);

        // Only stores sequence state; the three skeletons are spawned right after in this same
        // call, without waiting for any sequence step.
        startSkeletalTrioSummonSequence(player, baseSpawnPos, SKELETON_SUMMON_DURATION, INITIAL_SOUND_VOLUME,
                INITIAL_SOUND_PITCH, SOUL_RING_RADIUS, SOUL_PARTICLE_COUNT);

        // Archer in the middle
        SkeletonTrioEntity archer = new SkeletonTrioEntity(
                ModEntityTypes.SKELETON_TRIO_ENTITY.get(),
                player.f_19853_
        );
        // The archer takes the base point itself with no offset.
        spawnCustomSkeletonHelper(player, archer, "archer", baseSpawnPos);

        // First guard
        SkeletonTrioEntity guard1 = new SkeletonTrioEntity(
                ModEntityTypes.SKELETON_TRIO_ENTITY.get(),
                player.f_19853_
        );
        // A guard's side is chosen from its own entity id inside spawnCustomSkeletonHelper, not
        // from its place in this order.
        spawnCustomSkeletonHelper(player, guard1, "guard", baseSpawnPos);

        // Second guard
        SkeletonTrioEntity guard2 = new SkeletonTrioEntity(
                ModEntityTypes.SKELETON_TRIO_ENTITY.get(),
                player.f_19853_
        );
        spawnCustomSkeletonHelper(player, guard2, "guard", baseSpawnPos);

        // The message is sent after all three spawns have been requested.
        MethodCreationFactory.displayPlayerMessage(player, "Backup is arising...", ChatFormatting.WHITE);
    }

    private static boolean skeletonsAlreadyExist(Player player) {
        UUID playerUUID = player.m_142081_();

        if (player.m_20194_() != null) {
            for (ServerLevel level : player.m_20194_().m_129785_()) {
                for (Entity entity : level.m_8583_()) {
                    if (entity instanceof SkeletonTrioEntity skeleton) {
                        UUID ownerUUID = skeleton.m_142504_();
                        if (ownerUUID != null && ownerUUID.equals(playerUUID)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Offsets the base point by role, corrects it through findSafeSpawnLocation, sets owner and
     * role, gives the entity a random visible name and adds it to the level. For base (10, 64,
     * 20), a guard with id 42 aims at (9, 64, 19.5) and one with id 43 at (11, 64, 19.5).
     */
    private static void spawnCustomSkeletonHelper(Player player, SkeletonTrioEntity skeleton, String role, Vec3 basePos) {
        double offsetX = 0;
        double offsetZ = 0;

        // Roles are matched with exact string equality, so the strings passed by backupBones must
        // match these spellings.
        if (role.equals("archer")) {
            // Archer in the middle
            offsetX = 0;
            offsetZ = 0;
        } else if (role.equals("guard") && skeleton.m_142049_() % 2 == 0) {
            // Guard side is chosen by entity id parity
            offsetX = -1.0;
            offsetZ = -0.5;
        } else {
            // Odd-id guards land here, and so does any role that is neither "archer" nor "guard".
            offsetX = 1.0;
            offsetZ = -0.5;
        }

        Vec3 desiredPos = new Vec3(basePos.f_82479_ + offsetX, basePos.f_82480_, basePos.f_82481_ + offsetZ);
        // The returned position replaces the desired one completely; y is never offset here, only
        // by that search.
        Vec3 safeSpawnPos = skeleton.findSafeSpawnLocation(player, desiredPos, 3.0, 5);
        skeleton.m_6034_(safeSpawnPos.f_82479_, safeSpawnPos.f_82480_, safeSpawnPos.f_82481_);

        // Owner and role are set before the entity is added to the level at the end of this
        // method.
        skeleton.initializeSummon(player);
        skeleton.setRole(role);

        // Names are drawn from the player's own Random.
        String name = getRandomSkeletonName(player.m_21187_(), role);
        skeleton.m_6593_(new TextComponent(name));
        skeleton.m_20340_(true);
        player.f_19853_.m_7967_(skeleton);
    }

    /**
     * Picks a display name by role. One time in twelve it uses the generic list; otherwise it
     * mostly uses the role's list, with a small chance of taking a name from the other role's
     * list.
     */
    private static String getRandomSkeletonName(Random random, String role) {
        String[] archerNames = {
                "Tommy Bone", "Skullseye 'The Shot' Gambino", "Bow-ny 'The Arrow' Soprano",
                "Tibia 'Two-Fingers' Turner", "Marrow Machine Gun", "Calcium 'The Sniper' Capone",
                "Ribs 'The Marksman' Luciano", "Sternum 'Silent Shot' Siegel", "Pelvis 'The Enforcer' Gotti",
                "Crossbones Castellano", "Fibula 'Fast Draw' Franzese", "Marrow 'The Sharpshooter' Mangano",
                "Skull 'Six-Arrow' Spilotro", "Ulna 'Untouchable' Accardo", "Humerus 'Hit Man' Anastasia",
                "Femur 'The Fixer' Fratianno", "Patella 'Precision' Profaci", "Johnny 'Quickdraw' Coccyx",
                "Scapula 'The Scope' Scarfo", "Metacarpal 'The Made Man' Massino", "Bonefacio 'Bullseye' Bonanno",
                "Elbone 'The Executioner' Colombo", "Shaft 'The Shooter' DeMeo", "Boney Finger Tommy",
                "Frankie 'Far Shot' Femur", "Vinny 'The Vertebrae' Vesco", "Bone Capone",
                "Lucky Ribcage", "Rib-tickler Ramirez", "Marrow 'Deadeye' DeSimone",
                "Skeleton 'Sharpshot' Spinelli", "Phalanges 'The Phantom Archer' Phil", "Calvarium 'The Calculator' Costanza",
                "Coccyx 'The Crack Shot' Carlito", "Talus 'True Aim' Tannenbaum", "Mandible 'The Marksman' Morello",
                "Tarsal 'The Targeter' Tommy", "Ilium 'Iron Sights' Iacoca", "Xiphoid 'Crossbow' Xavier",
                "Sternum 'Steady Hand' Sullivan", "Sacrum 'The Sniper' Scarpa", "Arrow-flipper Anastasia",
                "Radius 'Range Master' Ricci", "Occipital 'One Shot' Orazio", "Bowman Bone-crusher",
                "Wrist-bone Willie 'The Whistler'", "Cranium 'The Calculated Shot' Carbone", "Skelly 'Sure Shot' Scapula",
                "Bowstring Bruno"
        };

        String[] guardNames = {
                "Bones 'The Bouncer' McGee", "Skull 'The Smasher' Gravano", "Don Calcium",
                "The Marrow-nator", "Bony 'The Bruiser' Bulger", "Clavicle 'The Cleaner' Costello",
                "Ribsy 'The Rattler' Riggi", "Big Humerus Tony", "Knucklebones Kenny 'The Enforcer'",
                "Femur 'The Fist' Franzese", "Crackin' Skull Castellammarese", "Bone Diesel Gigante",
                "Dwayne 'The Rock Solid' Johnson", "Thoracic 'The Tank' Tannenbaum", "Cervical 'The Choker' Massino",
                "Phalanges 'The Finger Breaker' Provenzano", "Mandible 'The Mauler' Morello", "Maxilla 'The Meatgrinder' Marcello",
                "Jack 'Jawbreaker' Bonetti", "Lumbar 'The Leg-Breaker' Lucchese", "Osseous 'The Ox' Persico",
                "Marrow 'The Muscle' Merlino", "Tony 'Two-Ribs' Torrio", "Vinny 'Vertebrae' Valachi",
                "Skeleton 'The Sledgehammer' Scarpa", "Patella 'The Pulverizer' Provenzano", "Bonebreaker Bruno",
                "Femur 'The Fixer' Falcone", "Spine-snapper Salvatore", "Rib-crusher Ramirez",
                "Cranium Crusher Carlo", "Sternum 'The Stopper' Scarnato", "Sacrum 'The Smasher' Spilotro",
                "Pelvis 'The Pummeler' Pesci", "Fibula 'The Framer' Franzetti", "Ulna 'The Undertaker' Urbano",
                "Radius 'The Ruffian' Rizzi", "Coccyx 'The Crusher' Colombo", "Iliac 'The Intimidator' Inzerillo",
                "Cartilage 'The Cleaver' Corleone", "Marrow 'The Mangler' Maceo", "Calcium 'The Clubber' Camonte",
                "Ossified 'The Oppressor' O'Banion", "Spinal 'The Squeezer' Spada", "Tarsal 'The Terminator' Tramunti",
                "Metatarsal 'The Mauler' Marzano", "Joint-breaker Joey", "Carpals 'The Cracker' Capezio",
                "Tommy 'The Tibia' Testa"
        };

        String[] genericNames = {
                "Bone Corleone", "Skeleton 'The Suit' Salvatore", "Al Calci-bone",
                "Lucky Lucianbone", "Meyer Bone-sky", "Bugsy Spinal",
                "Dutch Skulltz", "Marrow Lansky", "Bone Gotti",
                "Calcium Castellano", "Frank 'The Clavicle' Costello", "Tommy 'Three Bones' Lucchese",
                "Tony 'The Tibia' Accardo", "Carlo 'The Cartilage' Gambino", "Paul 'The Pelvis' Castellano",
                "Vito 'The Vertebrae' Genovese", "Joe 'The Jaw' Bonanno", "Carmine 'The Cranium' Galante",
                "Skelly 'The Chin' Gigante", "Albert 'The Enforcer' Anastasia", "Sammy 'The Skull' Gravano",
                "Bony Siegel", "Tony 'Two-Ribs' Spilotro", "Frankie 'The Fibula' Carbo",
                "Johnny 'The Jointman' Roselli", "Mickey 'The Marrow' Cohen", "Whitey Boneger",
                "Ossified Oblio", "Skeletal 'The Schemer' Scarpa", "Marrow 'The Mastermind' Merlino",
                "Don Skeletal", "Backbone Bobby", "Knuckles 'The Carpals' Castellano",
                "Metacarpal Mike 'The Messenger'", "Rib Rattler Romano", "Joey 'The Jaw' Mandible",
                "Calcium 'The Consigliere' Caporegime", "Spine-boss Spilotro", "Cartilage 'The Consigliere' Cohen",
                "Thoracic 'The Thinker' Tannenbaum", "Ossified Ollie 'The Overseer'", "Metatarsal 'The Mastermind' Marcello",
                "Joint Jimmy 'The Genius'", "Marrow Don Mangano", "Collagen Capone",
                "Rib-lord Rizzo", "Skeletal Kingpin Scorsese", "Phalange 'The Phantom' Profaci",
                "Ivory Illio 'The Instigator'", "Bonesy 'The Brain' Bianco", "Skull 'The Strategist' Santoro",
                "Patella 'The Planner' Persico"
        };

        // nextInt(12) is 0 for one of its twelve values, so about 8 percent of names come from the
        // generic list.
        if (random.nextInt(12) == 0) {
            return genericNames[random.nextInt(genericNames.length)];
        }

        if (role.equals("archer")) {
            // With 49 archer names the draw covers 0 to 53; the values 49 to 53, five out of 54,
            // switch to a random guard name. The extra range stays at five however long the lists
            // grow.
            int rand = random.nextInt(archerNames.length + 5);
            if (rand >= archerNames.length) {
                return guardNames[random.nextInt(guardNames.length)];
            } else {
                return archerNames[rand];
            }
        } else {
            // Any role other than "archer" takes this branch, so a guard has the same
            // five-in-(length+5) chance of an archer name.
            int rand = random.nextInt(guardNames.length + 5);
            if (rand >= guardNames.length) {
                return archerNames[random.nextInt(archerNames.length)];
            } else {
                return guardNames[rand];
            }
        }
    }

    /**
     * Ticking ability tied to the hotkey through LinkedAbilities. It shares the "backupBones" key
     * for checks and cooldown, gives the effect while the ability is ready, removes it while on
     * cooldown, spawns bone particles while the effect is present and raycasts the spawn location
     * on the server while the ability is ready.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:backup_bones", ticking = true)
    @AbilityFormat(targetString = "Skeletal Trio", color = ABILITY_COLOR)
    public static void applyBackupBonesEffect(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "backupBones")) {
            return;
        }

        // When shouldProcessTick returns false, this call changes nothing.
        if (!MethodCreationFactory.shouldProcessTick(player, 1)) {
            return;
        }

        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "backupBones");
        // Sampled before any change below, so the particle branch uses the state from before this
        // call. The run that adds the effect spawns no particle, and the run that removes it can
        // still spawn one.
        boolean hasEffect = player.m_21023_(BACKUP_BONES.get());

        // The two mixed states, ready with the effect or cooling down without it, are already
        // correct and are left alone.
        if (!isOnCooldown && !hasEffect) {
            // A duration of Integer.MAX_VALUE means the effect is in practice only ended by the
            // removal branch below, once the cooldown starts.
            EffectCreationFactory.applyPotionEffect(player, BACKUP_BONES.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(BACKUP_BONES.get());
            // Particle schedule data is keyed by the player's UUID, the same key used when
            // scheduling below, so removal and scheduling stay paired.
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }

        if (hasEffect && !MethodCreationFactory.isClientSide(player)) {
            int currentTick = player.f_19797_;
            // A particle spawns only when the per-player schedule says it is due, and the next
            // time is then scheduled from the current tick count.
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ModParticles.BONE.get());
                EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
            }
        }

        // The spawn-location raycast runs only while the ability is off cooldown and only away
        // from the client side.
        if (!isOnCooldown && !MethodCreationFactory.isClientSide(player)) {
            FamiliarSummonHandler.raycastSpawnLocation(
                    player,
                    RAYCAST_DISTANCE,
                    HEIGHT_OFFSET
            );
        }
    }

    /**
     * Creates the player's inner map on first use, then stores a fresh state at step 0 under
     * "skeletalTrioSummon". Map.put replaces any sequence already running for that player, so
     * using the ability again restarts the animation.
     */
    public static void startSkeletalTrioSummonSequence(Player player, Vec3 spawnPos, int duration,
                                                       float initialSoundVolume, float initialSoundPitch,
                                                       float soulRingRadius, int soulParticleCount) {
        UUID playerUUID = player.m_142081_();
        if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
            FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
        }

        SkeletalTrioSummonState state = new SkeletalTrioSummonState(
                spawnPos, duration, player,
                initialSoundVolume, initialSoundPitch,
                soulRingRadius, soulParticleCount
        );

        // The key must equal the name registered in register(), or the handler is never called for
        // this state.
        FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("skeletalTrioSummon", state);
    }

    /**
     * Holds one summon animation in progress. Only currentStep and finished change after
     * construction; the other fields are fixed when the sequence starts.
     */
    public static class SkeletalTrioSummonState {
        /**
         * Starts at 0 and is incremented before each step is processed, so the first processed
         * step sees 1.
         */
        public int currentStep = 0;
        public final Vec3 spawnPos;
        public final int totalSteps;
        public final Player caster;
        /**
         * Set only by processSkeletalTrioSummon when currentStep reaches totalSteps.
         */
        public boolean finished = false;
        public final float initialSoundVolume;
        public final float initialSoundPitch;
        public final float soulRingRadius;
        public final int soulParticleCount;

        public SkeletalTrioSummonState(Vec3 spawnPos, int totalSteps, Player caster,
                                       float initialSoundVolume, float initialSoundPitch,
                                       float soulRingRadius, int soulParticleCount) {
            this.spawnPos = spawnPos;
            this.totalSteps = totalSteps;
            this.caster = caster;
            this.initialSoundVolume = initialSoundVolume;
            this.initialSoundPitch = initialSoundPitch;
            this.soulRingRadius = soulRingRadius;
            this.soulParticleCount = soulParticleCount;
        }

        public boolean isComplete() {
            return finished;
        }

        public void incrementStep() {
            this.currentStep++;
        }
    }

    /**
     * Advances one step and plays effects only on steps 1, 5 and 10, ending the sequence when the
     * counter equals totalSteps. The player's level must be a ServerLevel, or the cast below
     * fails.
     */
    static void processSkeletalTrioSummon(Player player, SkeletalTrioSummonState state) {

        ServerLevel level = (ServerLevel) player.f_19853_;

        state.incrementStep();

        // Step 1 plays a sound through playSound and a 1.2 ring of 15 particles. Step 5 plays a
        // 1.5 ring of 20 with spread 0.1 and a sound at spawnPos, and step 10 plays a 1.7 ring of
        // 23 raised by 0.5 with spread 0.2 and another sound. Every other step only moves the
        // counter forward.
        if (state.currentStep == 1) {
            // Volume and pitch come from the state, which startSkeletalTrioSummonSequence fills
            // from the INITIAL_SOUND constants.
            MethodCreationFactory.playSound(player, SoundEvents.f_12404_,
                    state.initialSoundVolume, state.initialSoundPitch);

            // Initial soul ring
            EffectCreationFactory.createParticleRing(
                    level,
                    state.spawnPos,
                    ParticleTypes.f_123746_,
                    state.soulRingRadius,
                    state.soulParticleCount,
                    0
            );
        } else if (state.currentStep == 5) {
            // Middle animation step
            EffectCreationFactory.createParticleRing(
                    level,
                    state.spawnPos,
                    ParticleTypes.f_123745_,
                    state.soulRingRadius + 0.3f,
                    state.soulParticleCount + 5,
                    0.1
            );

            // Additional effects
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_12423_, SoundSource.HOSTILE, 1.0F, 0.8F);
        } else if (state.currentStep == 10) {
            // Finale with a denser particle display
            EffectCreationFactory.createParticleRing(
                    level,
                    state.spawnPos.m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123755_,
                    state.soulRingRadius + 0.5f,
                    state.soulParticleCount + 8,
                    0.2
            );

            // Sound effect for the formation completion
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_12383_, SoundSource.HOSTILE, 0.7F, 1.2F);
        }

        // An exact match is needed. With the default of 10, the finale and the finish happen on
        // the same step; a smaller totalSteps ends before the later effects, and a value below 1
        // is never reached.
        if (state.currentStep == state.totalSteps) {
            player.m_5661_(new TextComponent("The Skeletal Trio has formed!"), true);
            state.finished = true;
        }

        // Only the inner entry is removed; the player's outer map stays in place, possibly empty,
        // for the next sequence.
        if (state.isComplete()) {
            FamiliarSequenceProcessor.activeSequences.get(player.m_142081_()).remove("skeletalTrioSummon");
        }
    }
}
