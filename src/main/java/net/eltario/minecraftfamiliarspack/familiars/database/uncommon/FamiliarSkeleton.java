/*
 * Defines an uncommon skeleton familiar. It covers a skull-placing ritual quest that spawns it, a
 * hotkey ability that raises three owned SkeletonTrioEntity minions, and a passive potion marker
 * showing when that ability is ready. register() posts the familiar to the mod event bus and binds
 * the "skeletalTrioSummon" processor. backupBones starts a SkeletalTrioSummonState, which is
 * stored in FamiliarEffectRegistration.activeEffects under the player's UUID and that key. The
 * processor then advances the state one step per call through processSkeletalTrioSummon until the
 * final step removes it. onSkullPlacement reads quest progress on every player block placement
 * and, once the target is reached, hands a freshly spawned skeleton to RitualCreationUtil.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.uncommon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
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
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarEffectRegistration;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.SkeletonTrioEntity;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarSkeleton {
    /**
     * Posts the familiar definition on the mod event bus, then binds the summon processor. The key
     * "skeletalTrioSummon" must match the key startSkeletalTrioSummonSequence stores and
     * processSkeletalTrioSummon removes, or stored states would never reach this lambda.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_skeleton"),
                ModEntityTypes.FAMILIAR_SKELETON_ENTITY,
                "The Bone Father",
                FamiliarRarity.UNCOMMON,
                30f,
                80,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_skeleton.png")),
                "familiar.minecraftfamiliarspack.FamiliarSkeleton.description"
        ));

        // Register effect processor
        FamiliarEffectRegistration.registerEffectProcessor(
                "skeletalTrioSummon",
                (player, state) -> {
                    // Any state of another type is rejected with false without being advanced.
                    if (!(state instanceof SkeletalTrioSummonState)) return false;
                    processSkeletalTrioSummon(player, (SkeletalTrioSummonState) state);
                    // Reports true while steps remain. On the call that reaches totalSteps,
                    // finished is set and the entry is removed, so this returns false.
                    return !((SkeletalTrioSummonState) state).isComplete();
                }
        );
    }

    // Register the custom effect
    public static final RegistryObject<MobEffect> BACKUP_BONES = ModEffects.MOB_EFFECTS.register("backup_bones",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0xC0C0C0,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/backup_bones.png"), 0xC0C0C0));

    /**
     * Label shown as targetString in the boneCollector quest annotation, next to the numeric
     * target.
     */
    private static final String BONE_COLLECTOR_STRING = "Skeleton Skull";
    private static final int QUEST_COLOR = 0x32CD32;
    /**
     * Ritual threshold: a skull placement triggers the skeleton spawn only when the highest quest
     * progress is at least 13. The same number goes to RitualCreationUtil and the quest
     * annotation.
     */
    private static final int BONE_COLLECTOR_TARGET = 13;
    /**
     * Key used for the quest checks and progress lookups; it matches the name of the boneCollector
     * method that declares the quest.
     */
    private static final String QUEST_NAME = "boneCollector";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_skeleton");
    /**
     * Passed unchanged to RitualCreationUtil; the {Name} placeholder is not filled in here.
     */
    private static final String CUSTOM_MESSAGE = "{Name} rises to marshal the dead once more.";
    /**
     * A single stack created at class load and put into the head slot of every ritual skeleton.
     */
    private static final ItemStack SKULL_EQUIPMENT = new ItemStack(Items.f_42678_);
    /**
     * Number of process steps in the summon sequence. Finishing happens only in the branch for
     * currentStep == totalSteps, which comes after the branches for steps 1, 5 and 10. So this
     * value must be at least 1 and not 1, 5 or 10, or finished is never set.
     */
    private static final int SKELETON_SUMMON_DURATION = 30;
    private static final float INITIAL_SOUND_VOLUME = 1.0f;
    private static final float INITIAL_SOUND_PITCH = 1.0f;
    /**
     * Base radius of the first soul ring; the later phases widen it to 1.2+0.3=1.5 and
     * 1.2+0.5=1.7.
     */
    private static final float SOUL_RING_RADIUS = 1.2f;
    /**
     * Base particle count; the later phases use 15+5=20 and 15+8=23 particles.
     */
    private static final int SOUL_PARTICLE_COUNT = 15;
    /**
     * Reach handed to raycastFromPlayer when backupBones picks where the trio appears.
     */
    private static final double RAYCAST_DISTANCE = 12.0;
    /**
     * Offset handed to getPositionWithOffset together with the raycast hit, giving the trio's base
     * spawn position.
     */
    private static final double HEIGHT_OFFSET = 1.0;

    /**
     * Declares an item quest with a target of 13 and manual completion checking. The method
     * returns the one-item set the quest refers to, as an immutable Set.of result.
     */
    @QuestCategory(value = "itemQuest", titleColor = QUEST_COLOR, ManualCompletionCheckItemQuest = true)
    @QuestProgress(currentInt = 0, targetInt = BONE_COLLECTOR_TARGET, targetString = BONE_COLLECTOR_STRING, IntxInt_String = true)
    public static Set<Item> boneCollector() {
        return Set.of(Items.f_42500_);
    }

    /**
     * Runs for every entity block placement; only players pass, and the quest's preemptive checks
     * must succeed before the block is inspected.
     */
    @SubscribeEvent
    public static void onSkullPlacement(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof Player player) {
            if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
                return;
            }

            // The block type of the placed state is compared by identity with the two block
            // constants below.
            Block placedBlock = event.getPlacedBlock().m_60734_();
            if (placedBlock == Blocks.f_50310_ || placedBlock == Blocks.f_50311_) { // Skeleton skull, floor or wall variant
                // Progress is only read here; this handler does not change it.
                int progress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
                
                // With no server level the particles and sound are skipped, but the ritual check
                // below still runs on the same progress value.
                ServerLevel level = MethodCreationFactory.getServerLevel(player);
                if (level != null) {
                    BlockPos skullPos = event.getPos();
                    
                    // Visual feedback when placing the skull
                    EffectCreationFactory.createParticleExplosion(level, 
                        new Vec3(skullPos.m_123341_() + 0.5, skullPos.m_123342_() + 0.5, skullPos.m_123343_() + 0.5), 
                        ParticleTypes.f_123746_, 15);

                    // The +0.5 on x and z centres the effects on the block; the explosion sits at
                    // mid-height (+0.5) and the wave near the floor (+0.1).
                    EffectCreationFactory.createExpandingWave(level,
                            new Vec3(skullPos.m_123341_() + 0.5, skullPos.m_123342_() + 0.1, skullPos.m_123343_() + 0.5),
                            ParticleTypes.f_123745_, 0.5f, 1.2f, 4, 0.1f);

                    // Sound feedback
                    level.m_6263_(null, skullPos.m_123341_(), skullPos.m_123342_(), skullPos.m_123343_(),
                            SoundEvents.f_12423_, SoundSource.BLOCKS, 0.4f, 0.8f);
                }
                
                // Worked case: progress 12 gives only the feedback effects; progress 13 or more
                // also runs the ritual on this same placement.
                if (progress >= BONE_COLLECTOR_TARGET) {
                    // Uses the position of the skull just placed, so the ritual skeleton stands
                    // where the skull went.
                    BlockPos skullPos = event.getPos();
                    // This level call on the skull's position, with false, runs before the
                    // skeleton is spawned on that same block.
                    player.f_19853_.m_7471_(skullPos, false);
                    spawnRitualSkeleton(player, skullPos);
                }
            }
        }
    }

    /**
     * Creates the skeleton through the entity type's factory and stops quietly if that returns
     * null. It centres the skeleton on the skull block at the skull's y, adds it to the level and
     * equips the shared head stack. RitualCreationUtil then receives the quest name, the target,
     * the "RitualSkeleton" tag, the familiar id, the particle, the sound and the message for the
     * final transformation.
     */
    private static void spawnRitualSkeleton(Player player, BlockPos skullPos) {
        Skeleton skeleton = EntityType.f_20524_.m_20615_(player.f_19853_);
        if (skeleton != null) {
            skeleton.m_6034_(skullPos.m_123341_() + 0.5, skullPos.m_123342_(), skullPos.m_123343_() + 0.5);
            player.f_19853_.m_7967_(skeleton);
            skeleton.m_8061_(EquipmentSlot.HEAD, SKULL_EQUIPMENT);

            RitualCreationUtil.checkProgressAndtransformCreatedEntity(player, skeleton, QUEST_NAME,
                    BONE_COLLECTOR_TARGET, "RitualSkeleton", FAMILIAR_ID,
                    ParticleTypes.f_123746_, SoundEvents.f_12325_, CUSTOM_MESSAGE);
        }
    }

    /**
     * Hotkey ability with a cooldown of 1800 that is linked to applyBackupBonesEffect as its
     * primed ability. The order matters: the checks and the one-trio rule come first, then the
     * spawn point is fixed once, the visual sequence starts there and all three minions spawn at
     * once around it.
     */
    @AbilityCategory(value = "hotkey", cooldown = 1800)
    @LinkedAbilities(primed = "applyBackupBonesEffect")
    @AbilityFormat(targetString = "Skeletal Trio", color = 0xC0C0C0, targetInt = 60, stringFirst = true)
    public static void backupBones(Player player) {
        // Uses the same "backupBones" key as the cooldown lookup in applyBackupBonesEffect.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "backupBones")) {
            return;
        }

        // Only one trio per player: any SkeletonTrioEntity owned by this player in any loaded
        // level blocks a new cast.
        if (skeletonsAlreadyExist(player)) {
            MethodCreationFactory.displayPlayerMessage(player, "You already have a Skeletal Trio active!", ChatFormatting.RED);
            return;
        }

        // The raycast result fixes the single base point used both by the summon animation and by
        // all three minions.
        BlockHitResult hitResult = MethodCreationFactory.raycastFromPlayer(player, RAYCAST_DISTANCE, false);
        Vec3 baseSpawnPos = MethodCreationFactory.getPositionWithOffset(hitResult, HEIGHT_OFFSET);

        // Start the summoning animation at the spawn position
        startSkeletalTrioSummonSequence(player, baseSpawnPos, SKELETON_SUMMON_DURATION, INITIAL_SOUND_VOLUME, INITIAL_SOUND_PITCH, SOUL_RING_RADIUS, SOUL_PARTICLE_COUNT);

        // The archer stands at the base point; the two guards are placed left or right of it by
        // spawnCustomSkeletonHelper.
        SkeletonTrioEntity archer = new SkeletonTrioEntity(ModEntityTypes.SKELETON_TRIO_ENTITY.get(), player.f_19853_);
        spawnCustomSkeletonHelper(player, archer, "archer", baseSpawnPos);

        SkeletonTrioEntity guard1 = new SkeletonTrioEntity(ModEntityTypes.SKELETON_TRIO_ENTITY.get(), player.f_19853_);
        spawnCustomSkeletonHelper(player, guard1, "guard", baseSpawnPos);

        // The second guard's side depends only on its own entity id. If both guard ids have the
        // same parity, both guards share one spot.
        SkeletonTrioEntity guard2 = new SkeletonTrioEntity(ModEntityTypes.SKELETON_TRIO_ENTITY.get(), player.f_19853_);
        spawnCustomSkeletonHelper(player, guard2, "guard", baseSpawnPos);

        // Shown right away, while the 30-step sequence plays on later calls.
        MethodCreationFactory.displayPlayerMessage(player, "Backup is arising...", ChatFormatting.WHITE);
    }

    /**
     * Checks every entity in every server level against the player's UUID and returns at the first
     * match. Entities without an owner are skipped, and a player without a server yields false, so
     * the cast is allowed.
     */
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
     * Sets the position, owner, role and name before the entity is added to the level. The archer
     * gets no offset. A guard with an even entity id goes to x-1 and one with an odd id goes to
     * x+1, both at z-0.5. Any other role string takes the odd-guard offset.
     */
    private static void spawnCustomSkeletonHelper(Player player, SkeletonTrioEntity skeleton, String role, Vec3 basePos) {
        double offsetX, offsetZ;
        if (role.equals("archer")) {
            offsetX = 0.0; offsetZ = 0.0;
        } else if (role.equals("guard")) {
            // Worked case: guard ids 101 and 102 give offsets (+1.0, -0.5) and (-1.0, -0.5), one
            // guard on each side of the archer.
            if (skeleton.m_142049_() % 2 == 0) { offsetX = -1.0; offsetZ = -0.5; }
            else { offsetX = 1.0; offsetZ = -0.5; }
        } else { offsetX = 1.0; offsetZ = -0.5; }

        // y is kept from the base position, which already includes HEIGHT_OFFSET.
        double finalX = basePos.f_82479_ + offsetX;
        double finalY = basePos.f_82480_;
        double finalZ = basePos.f_82481_ + offsetZ;

        skeleton.m_6034_(finalX, finalY, finalZ);
        skeleton.setOwner(player);
        skeleton.setRole(role);
        // The name draw uses the player's own Random instance.
        String name = getRandomSkeletonName(player.m_21187_(), role);
        skeleton.m_6593_(new TextComponent(name));
        skeleton.m_20340_(true);

        // The entity is added only after owner, role and name are set, so it enters the level
        // fully configured.
        player.f_19853_.m_7967_(skeleton);

        // When the level's test on the skeleton's bounding box returns false, the skeleton is
        // moved one block higher at the same x and z. This is a single retry with no further
        // checks.
        if (!skeleton.f_19853_.m_45772_(skeleton.m_142469_())) {
            skeleton.m_20984_(finalX, finalY + 1, finalZ, false);
        }
    }

    /**
     * The draw order sets the odds. First there is a 1-in-12 chance of a generic name. Otherwise,
     * with N names for the role, nextInt(N + 5) picks an own-role name with odds N/(N+5) and a
     * name from the other role's list with odds 5/(N+5). Any role other than "archer" is treated
     * as a guard here.
     */
    private static String getRandomSkeletonName(Random random, String role) {
        String[] archerNames = {
            "Tommy Bone", "Skullseye 'The Shot' Gambino", "Bow-ny 'The Arrow' Soprano",
            "Tibia 'Two-Fingers' Turner", "Marrow Machine Gun", "Calcium 'The Sniper' Capone", 
            "Ribs 'The Marksman' Luciano", "Sternum 'Silent Shot' Siegel", 
            "Pelvis 'The Enforcer' Gotti", "Crossbones Castellano", "Fibula 'Fast Draw' Franzese", 
            "Marrow 'The Sharpshooter' Mangano", "Skull 'Six-Arrow' Spilotro", 
            "Ulna 'Untouchable' Accardo", "Humerus 'Hit Man' Anastasia", 
            "Femur 'The Fixer' Fratianno", "Patella 'Precision' Profaci", 
            "Johnny 'Quickdraw' Coccyx", "Scapula 'The Scope' Scarfo", 
            "Metacarpal 'The Made Man' Massino", "Bonefacio 'Bullseye' Bonanno", 
            "Elbone 'The Executioner' Colombo", "Shaft 'The Shooter' DeMeo", 
            "Boney Finger Tommy", "Frankie 'Far Shot' Femur", 
            "Vinny 'The Vertebrae' Vesco", "Bone Capone", "Lucky Ribcage", 
            "Rib-tickler Ramirez", "Marrow 'Deadeye' DeSimone", 
            "Skeleton 'Sharpshot' Spinelli", "Phalanges 'The Phantom Archer' Phil", 
            "Calvarium 'The Calculator' Costanza", "Coccyx 'The Crack Shot' Carlito", 
            "Talus 'True Aim' Tannenbaum", "Mandible 'The Marksman' Morello", 
            "Tarsal 'The Targeter' Tommy", "Ilium 'Iron Sights' Iacoca", 
            "Xiphoid 'Crossbow' Xavier", "Sternum 'Steady Hand' Sullivan", 
            "Sacrum 'The Sniper' Scarpa", "Arrow-flipper Anastasia", 
            "Radius 'Range Master' Ricci", "Occipital 'One Shot' Orazio", 
            "Bowman Bone-crusher", "Wrist-bone Willie 'The Whistler'", 
            "Cranium 'The Calculated Shot' Carbone", "Skelly 'Sure Shot' Scapula", 
            "Bowstring Bruno"
        };

        String[] guardNames = {
            "Bones 'The Bouncer' McGee", "Skull 'The Smasher' Gravano", "Don Calcium", 
            "The Marrow-nator", "Bony 'The Bruiser' Bulger", "Clavicle 'The Cleaner' Costello", 
            "Ribsy 'The Rattler' Riggi", "Big Humerus Tony", "Knucklebones Kenny 'The Enforcer'", 
            "Femur 'The Fist' Franzese", "Crackin' Skull Castellammarese", "Bone Diesel Gigante", 
            "Dwayne 'The Rock Solid' Johnson", "Thoracic 'The Tank' Tannenbaum", 
            "Cervical 'The Choker' Massino", "Phalanges 'The Finger Breaker' Provenzano", 
            "Mandible 'The Mauler' Morello", "Maxilla 'The Meatgrinder' Marcello",
            "Jack 'Jawbreaker' Bonetti", "Lumbar 'The Leg-Breaker' Lucchese", 
            "Osseous 'The Ox' Persico", "Marrow 'The Muscle' Merlino", 
            "Tony 'Two-Ribs' Torrio", "Vinny 'Vertebrae' Valachi", 
            "Skeleton 'The Sledgehammer' Scarpa", "Patella 'The Pulverizer' Provenzano", 
            "Bonebreaker Bruno", "Femur 'The Fixer' Falcone", "Spine-snapper Salvatore", 
            "Rib-crusher Ramirez", "Cranium Crusher Carlo", "Sternum 'The Stopper' Scarnato", 
            "Sacrum 'The Smasher' Spilotro", "Pelvis 'The Pummeler' Pesci", 
            "Fibula 'The Framer' Franzetti", "Ulna 'The Undertaker' Urbano",
            "Radius 'The Ruffian' Rizzi", "Coccyx 'The Crusher' Colombo", 
            "Iliac 'The Intimidator' Inzerillo", "Cartilage 'The Cleaver' Corleone", 
            "Marrow 'The Mangler' Maceo", "Calcium 'The Clubber' Camonte",
            "Ossified 'The Oppressor' O'Banion", "Spinal 'The Squeezer' Spada", 
            "Tarsal 'The Terminator' Tramunti", "Metatarsal 'The Mauler' Marzano", 
            "Joint-breaker Joey", "Carpals 'The Cracker' Capezio", "Tommy 'The Tibia' Testa"
        };

        String[] genericNames = {
            "Bone Corleone", "Skeleton 'The Suit' Salvatore", "Al Calci-bone", 
            "Lucky Lucianbone", "Meyer Bone-sky", "Bugsy Spinal", "Dutch Skulltz", 
            "Marrow Lansky", "Bone Gotti", "Calcium Castellano", "Frank 'The Clavicle' Costello", 
            "Tommy 'Three Bones' Lucchese", "Tony 'The Tibia' Accardo", 
            "Carlo 'The Cartilage' Gambino", "Paul 'The Pelvis' Castellano", 
            "Vito 'The Vertebrae' Genovese", "Joe 'The Jaw' Bonanno",
            "Carmine 'The Cranium' Galante", "Skelly 'The Chin' Gigante", 
            "Albert 'The Enforcer' Anastasia", "Sammy 'The Skull' Gravano", 
            "Bony Siegel", "Tony 'Two-Ribs' Spilotro", "Frankie 'The Fibula' Carbo", 
            "Johnny 'The Jointman' Roselli", "Mickey 'The Marrow' Cohen", 
            "Whitey Boneger", "Ossified Oblio", "Skeletal 'The Schemer' Scarpa",
            "Marrow 'The Mastermind' Merlino", "Don Skeletal", "Backbone Bobby", 
            "Knuckles 'The Carpals' Castellano", "Metacarpal Mike 'The Messenger'", 
            "Rib Rattler Romano", "Joey 'The Jaw' Mandible", "Calcium 'The Consigliere' Caporegime", 
            "Spine-boss Spilotro", "Cartilage 'The Consigliere' Cohen",
            "Thoracic 'The Thinker' Tannenbaum", "Ossified Ollie 'The Overseer'", 
            "Metatarsal 'The Mastermind' Marcello", "Joint Jimmy 'The Genius'", 
            "Marrow Don Mangano", "Collagen Capone", "Rib-lord Rizzo", 
            "Skeletal Kingpin Scorsese", "Phalange 'The Phantom' Profaci", 
            "Ivory Illio 'The Instigator'", "Bonesy 'The Brain' Bianco", 
            "Skull 'The Strategist' Santoro", "Patella 'The Planner' Persico"
        };

        // Checked before the role lists, so generic names come up for either role at the same 1/12
        // rate.
        if (random.nextInt(12) == 0) {
            return genericNames[random.nextInt(genericNames.length)];
        }

        if (role.equals("archer")) {
            int rand = random.nextInt(archerNames.length + 5);
            if (rand < archerNames.length) return archerNames[rand];
            return guardNames[random.nextInt(guardNames.length)];
        } else {
            int rand = random.nextInt(guardNames.length + 5);
            if (rand < guardNames.length) return guardNames[rand];
            return archerNames[random.nextInt(archerNames.length)];
        }
    }

    /**
     * A ticking potion ability that makes BACKUP_BONES mark the readiness of backupBones. The
     * effect is added with Integer.MAX_VALUE duration when the ability is off cooldown and the
     * effect is missing. It is removed when the ability is on cooldown and the effect is present.
     * The two other combinations leave things as they are.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:backup_bones", ticking = true)
    @AbilityFormat(targetString = "Skeletal Trio", color = 0xC0C0C0)
    public static void applyBackupBonesEffect(Player player) {
        // Gated by the "backupBones" key, so the marker follows the same checks as the hotkey
        // ability itself.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "backupBones")) {
            return;
        }

        if (!MethodCreationFactory.shouldProcessTick(player, 20)) { // Check every second
            return;
        }

        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "backupBones");
        boolean hasEffect = player.m_21023_(BACKUP_BONES.get());

        // With the once-per-20-ticks gate above, it can take up to that interval for the marker to
        // appear or vanish after the cooldown changes.
        if (!isOnCooldown && !hasEffect) {
            // Apply effect when not on cooldown
            EffectCreationFactory.applyPotionEffect(player, BACKUP_BONES.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            // Remove effect when on cooldown
            player.m_21195_(BACKUP_BONES.get());
        }
    }

    /**
     * Starts the Skeletal Trio summon sequence for a player.
     *
     * @param player             The player performing the summon.
     * @param spawnPos           The center position for the summoning sequence.
     * @param duration           The total number of steps in the sequence.
     * @param initialSoundVolume The starting volume for the summoning sound.
     * @param initialSoundPitch  The starting pitch for the summoning sound.
     * @param soulRingRadius     The initial radius for the expanding soul ring.
     * @param soulParticleCount  The number of particles in the soul ring.
     */
    public static void startSkeletalTrioSummonSequence(Player player, Vec3 spawnPos, int duration,
                                              float initialSoundVolume, float initialSoundPitch,
                                              float soulRingRadius, int soulParticleCount) {
        // Creates the player's inner map on first use. A second start under the same key replaces
        // the old state, so that sequence restarts from step 0.
        UUID playerUUID = player.m_142081_();
        if (!FamiliarEffectRegistration.activeEffects.containsKey(playerUUID)) {
            FamiliarEffectRegistration.activeEffects.put(playerUUID, new HashMap<>());
        }

        // The state keeps its own copy of the spawn point, so later raycasts do not move the
        // animation.
        SkeletalTrioSummonState state = new SkeletalTrioSummonState(spawnPos, duration, player, initialSoundVolume, initialSoundPitch, soulRingRadius, soulParticleCount);
        FamiliarEffectRegistration.activeEffects.get(playerUUID).put("skeletalTrioSummon", state);
    }

    /**
     * Holds the state for the skeletal trio summon sequence.
     */
    public static class SkeletalTrioSummonState {
        /**
         * Starts at 0 and is incremented before the phase checks, so the first process call
         * handles step 1.
         */
        public int currentStep = 0;
        public final Vec3 spawnPos;
        public final int totalSteps;
        public final Player caster;
        /**
         * Set only in the branch for the final step; isComplete reads it, and both the processor's
         * return value and the map removal depend on it.
         */
        public boolean finished = false;
        public final float initialSoundVolume;
        public final float initialSoundPitch;
        public final float soulRingRadius;
        public final int soulParticleCount;

        /**
         * Stores the arguments without checks; a totalSteps value of 1, 5 or 10 is caught by an
         * earlier phase branch and never finishes.
         */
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

        /**
         * The only place currentStep changes; it runs once per process call.
         */
        public void incrementStep() {
            currentStep++;
        }
    }

    /**
     * Processes the skeletal trio summon sequence.
     *
     * @param player The player performing the summon.
     * @param state  The current state of the summon sequence.
     */
    static void processSkeletalTrioSummon(Player player, SkeletalTrioSummonState state) {
        // The cast requires a server-side player; called with a client level it would throw
        // ClassCastException.
        ServerLevel level = (ServerLevel) player.f_19853_;
        // Stepping first means the checks below compare against the step being played now,
        // starting from 1.
        state.incrementStep();

        // The timeline has effects only at steps 1, 5 and 10 and at totalSteps. With 30 steps,
        // calls 2–4, 6–9 and 11–29 only advance the counter.
        if (state.currentStep == 1) {
            // Initial sound
            MethodCreationFactory.playSound(player, SoundEvents.f_12404_, state.initialSoundVolume, state.initialSoundPitch);

            // Initial soul ring particle effect
            EffectCreationFactory.createParticleRing(level, state.spawnPos, 
                ParticleTypes.f_123746_, state.soulRingRadius, state.soulParticleCount, 0);

        } else if (state.currentStep == 5) {
            // Second phase - wider ring
            EffectCreationFactory.createParticleRing(level, state.spawnPos,
                ParticleTypes.f_123745_, state.soulRingRadius + 0.3f, state.soulParticleCount + 5, 0.1);
            
            // Summoning sound
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_, 
                SoundEvents.f_12423_, SoundSource.HOSTILE, 1.0f, 0.8f);
        } else if (state.currentStep == 10) {
            // Third phase - raised, wider ring
            EffectCreationFactory.createParticleRing(level, state.spawnPos.m_82520_(0, 0.5, 0),
                ParticleTypes.f_123755_, state.soulRingRadius + 0.5f, state.soulParticleCount + 8, 0.2);
            
            // Closing sound
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_, 
                SoundEvents.f_12383_, SoundSource.HOSTILE, 0.7f, 1.2f);
        } else if (state.currentStep == state.totalSteps) {
            // The trio has formed
            player.m_5661_(new TextComponent("The Skeletal Trio has formed!"), true);
            // Marks the end; the removal below and the processor's false return both follow from
            // this flag.
            state.finished = true;
        }

        // Relies on the per-player map created by startSkeletalTrioSummonSequence; removing the
        // key ends the calls to this processor for that player.
        if (state.isComplete()) {
            FamiliarEffectRegistration.activeEffects.get(player.m_142081_()).remove("skeletalTrioSummon");
        }
    }
}
