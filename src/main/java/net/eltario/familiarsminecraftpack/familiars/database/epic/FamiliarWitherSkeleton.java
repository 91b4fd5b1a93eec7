/*
 * Defines an epic familiar, with a quest for unlocking it, a permanent potion ability, an item
 * quest that unlocks a second slot, and a hotkey summon. register posts the familiar's description
 * to the mod event bus, and the rest is driven by annotations and the familiar API's checks. The
 * unlock quest counts hits that players take from wither skeletons. Once it reaches its target,
 * the quest turns a nearby wither skeleton into a ritual entity. The slot 2 summon and the ticking
 * deathsHerald share the cooldown key "deathsHeraldSummon", so the ticking method can show or hide
 * a ready indicator while that cooldown runs.
 */
package net.eltario.familiarsminecraftpack.familiars.database.epic;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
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
import net.eltario.familiarsminecraftpack.effect.familiar.epic.DeathsHeraldEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.epic.WitheringAuraEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.WitherSkeletonHeraldEntity;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualEntityHelper;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(
        familiarID = "familiarsminecraftpack:familiar_wither_skeleton",
        xpLevelCost = 50
)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarWitherSkeleton {
    /**
     * Menu scale and vertical offset are only handed to RegisterFamiliarEvent in register.
     */
    private static final float MENU_SCALE = 30.0f;
    private static final int MENU_Y_OFFSET = 70;
    /**
     * The same id is used for registration and for building the colored name shown during the
     * ritual transformation.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_wither_skeleton");
    private static final int ABILITY_COLOR = 0xFFD700;
    private static final int QUEST_COLOR = 0x808080;
    private static final int SECONDARY_QUEST_COLOR = 0x32CD32;
    private static final int HERALD_COLOR = 0x8B4789;
    
    /**
     * Posts one RegisterFamiliarEvent on the mod bus with the id, entity type, display name,
     * rarity, menu layout, pack name, a single texture and a translation key; what happens with it
     * is up to that bus's subscribers.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_WITHER_SKELETON_ENTITY,
                "Ashen, Blade of Nether",
                FamiliarRarity.EPIC,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_wither_skeleton.png")),
                "familiar.familiarsminecraftpack.FamiliarWitherSkeleton.description"
        ));
    }
    
    /**
     * The supplier runs only when the deferred register is processed, so WITHERING_AURA.get()
     * works only after registration, which is the case by the time abilities run.
     */
    public static final RegistryObject<MobEffect> WITHERING_AURA = ModEffects.MOB_EFFECTS.register(
        "withering_aura",
        () -> new WitheringAuraEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR, 
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/withering_aura.png"), ABILITY_COLOR)
    );
    
    /**
     * Used by deathsHerald as a visual marker that the summon is off cooldown, not as a standalone
     * ability.
     */
    public static final RegistryObject<MobEffect> DEATHS_HERALD = ModEffects.MOB_EFFECTS.register(
        "deaths_herald",
        () -> new DeathsHeraldEffect(MobEffectCategory.BENEFICIAL, HERALD_COLOR,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/deaths_herald.png"), HERALD_COLOR)
    );
    
    private static final String QUEST_1_NAME = "trialByWithering";
    private static final int TRIAL_BY_WITHERING_TARGET = 20;
    private static final int TRIAL_PARTICLE_COUNT = 6;
    /**
     * Radius searched around the player for a wither skeleton to convert once the quest is done.
     */
    private static final double WITHER_SKELETON_DETECTION_RADIUS = 10.0;
    private static final String CUSTOM_MESSAGE_1 = "{Name} recognizes your endurance in the face of withering darkness.";
    /**
     * Shared by the annotation and the applyPotionEffect call so both describe the same effect
     * level.
     */
    private static final int EFFECT_AMPLIFIER = 0;
    
    private static final String QUEST_2_NAME = "boneHarvester";
    private static final int BONE_HARVESTER_TARGET = 8;
    
    /**
     * Fed to the hotkey ability annotation; deathsHerald reads the resulting cooldown through
     * CooldownFactory.
     */
    private static final int HERALD_COOLDOWN = 1200;
    private static final int HERALD_COUNT = 2;
    private static final double HERALD_SPAWN_DISTANCE = 3.0;
    private static final double HERALD_CLEAR_RADIUS = 50.0;
    
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 50)
    @QuestCategory(value = "custom", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = TRIAL_BY_WITHERING_TARGET)
    @SubscribeEvent
    public static void trialByWithering(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Only the entity from m_7639_ on the damage source is checked, so other kinds of damage
        // are ignored.
        if (!(event.getSource().m_7639_() instanceof WitherSkeleton)) return;
        
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_1_NAME)) return;
        
        // Adds 1 toward the target; the returned flag only decides whether the feedback particles
        // are shown.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_1_NAME, 1, TRIAL_BY_WITHERING_TARGET);
        
        if (progressUpdated) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                Vec3 particlePos = player.m_20182_().m_82520_(0, 1, 0);
                EffectCreationFactory.createParticleExplosion(serverLevel, particlePos, ParticleTypes.f_123745_, TRIAL_PARTICLE_COUNT);
            }
        }
        
        // Progress is read back instead of trusted from the call above, so hits after the target
        // is reached still come here and retry the conversion if no ritual entity exists yet.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_1_NAME);
        
        // Once the quest is complete, turn the closest wither skeleton into the ritual entity (only one at a time)
        if (currentProgress >= TRIAL_BY_WITHERING_TARGET) {
            UUID existingRitualEntity = RitualEntityHelper.getRitualEntityUUID(player, "RitualWitherSkeleton");
            
            // A stored ritual UUID blocks further conversions, so repeated hits do not convert
            // more skeletons.
            if (existingRitualEntity == null) {
                List<WitherSkeleton> nearby = MethodCreationFactory.findNearbyEntities(player, WitherSkeleton.class, WITHER_SKELETON_DETECTION_RADIUS);
                // The predicate accepts every candidate, so the choice rests only on distance; an
                // empty list yields null.
                WitherSkeleton target = MethodCreationFactory.findClosestEntity(player, nearby, s -> true);
                
                // With no wither skeleton within 10 blocks nothing happens, and the next
                // qualifying hit tries again.
                if (target != null) {
                    String name = RitualEntityHelper.getColoredFamiliarName(FAMILIAR_ID);
                    // The quest name and target are passed along so the ritual entity can be tied
                    // back to this quest.
                    RitualEntityHelper.transformToRitualEntity(
                        player, target, "RitualWitherSkeleton", name,
                        CUSTOM_MESSAGE_1.replace("{Name}", name),
                        ParticleTypes.f_123762_,
                        SoundEvents.f_12559_,
                        true,
                        QUEST_1_NAME,
                        TRIAL_BY_WITHERING_TARGET
                    );
                }
            }
        }
    }
    
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:withering_aura", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void witheringAura(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "witheringAura")) return;
        
        // Integer.MAX_VALUE duration keeps the aura in place for as long as the ability stays in
        // effect, with no need to reapply it.
        EffectCreationFactory.applyPotionEffect(player, WITHERING_AURA.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }
    
    @FamiliarsDefinition(questUnlocksSlot = 2, xpLevelCost = 30, slotUnlockedByDefault = false)
    @QuestCategory(value = "itemQuest", titleColor = SECONDARY_QUEST_COLOR)
    @QuestProgress(targetInt = BONE_HARVESTER_TARGET)
    public static Set<Item> boneHarvester() {
        return Set.of(Items.f_42679_);
    }
    
    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(value = "hotkey", cooldown = HERALD_COOLDOWN)
    @LinkedAbilities(primed = "deathsHerald")
    @AbilityFormat(color = HERALD_COLOR)
    public static void deathsHeraldSummon(Player player) {
         if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "deathsHeraldSummon")) return;
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;
        
        // The spawn point is computed once and shared by both heralds, which then find their own
        // safe positions near it.
        Vec3 spawnPos = MethodCreationFactory.getRaycastPositionWithFallback(player, 16.0, 5.0, 0.5);
        
        DeathsHeraldEffect.createHeraldActivationEffects(player);
        
        EffectCreationFactory.createParticleRing(level, player.m_20182_().m_82520_(0, 0.1, 0), 
            ParticleTypes.f_123745_, 3.0f, 20, 0.1);
        
        MethodCreationFactory.playSound(player, SoundEvents.f_12563_, 0.8f, 0.8f);
        
        // Previous heralds of this player are removed before new ones are summoned
        clearExistingHeraldSummons(player, level);
        
        // Spawning after the clear keeps the fresh heralds out of the owner filter, so each use
        // leaves at most HERALD_COUNT heralds within the clear radius.
        for (int i = 0; i < HERALD_COUNT; i++) {
            // The index sets the sound delay and the 1-based number in a failure message.
            spawnHeraldEntity(player, level, spawnPos, i);
        }
        
        MethodCreationFactory.displayPlayerMessage(player, "Herald army rises from the depths!", ChatFormatting.DARK_PURPLE);
    }
    
    private static void clearExistingHeraldSummons(Player player, ServerLevel level) {
        UUID playerUUID = player.m_142081_();
        // The search box is the player's bounding box grown by 50 in every direction; owned
        // heralds farther away are left alone, and a herald with a null owner never matches
        // because equals(null) is false.
        List<WitherSkeletonHeraldEntity> existingHeralds = level.m_6443_(
            WitherSkeletonHeraldEntity.class,
            player.m_142469_().m_82400_(HERALD_CLEAR_RADIUS),
            herald -> playerUUID.equals(herald.getOwnerUUID())
        );
        
        for (WitherSkeletonHeraldEntity herald : existingHeralds) {
            // The burst is centred partway up each herald, half of m_20192_ above its position.
            Vec3 pos = herald.m_20182_().m_82520_(0, herald.m_20192_() / 2, 0);
            EffectCreationFactory.createParticleExplosion(level, pos, ParticleTypes.f_123762_, 8);
            herald.m_146870_();
        }
    }
    
    private static void spawnHeraldEntity(Player player, ServerLevel level, Vec3 spawnPos, int index) {
        try {
            // Each spawn is wrapped so one failure still lets the loop try the remaining heralds.
            WitherSkeletonHeraldEntity herald = new WitherSkeletonHeraldEntity(ModEntityTypes.WITHER_SKELETON_HERALD_ENTITY.get(), level);
            
            // Falls back through findSafeSpawnLocation with spacing HERALD_SPAWN_DISTANCE rather
            // than placing at the raw raycast point.
            Vec3 safeSpawnPos = herald.findSafeSpawnLocation(player, spawnPos, HERALD_SPAWN_DISTANCE, 5);
            herald.m_6034_(safeSpawnPos.f_82479_, safeSpawnPos.f_82480_, safeSpawnPos.f_82481_);
            
            // The herald is set up with its summoner before it is added to the level.
            herald.initializeSummon(player);
            level.m_7967_(herald);
            
            // Effects use the herald's final position, which may differ from spawnPos.
            createHeraldSpawnEffects(level, herald.m_20182_(), index);
        } catch (Exception e) {
            EffectCreationFactory.createParticleExplosion(level, spawnPos, ParticleTypes.f_123755_, 10);
            // The message numbers heralds from 1: a failure at index 1 reads "position 2".
            MethodCreationFactory.displayPlayerMessage(player, "Herald summoning failed at position " + (index + 1), ChatFormatting.RED);
        }
    }
    
    private static void createHeraldSpawnEffects(ServerLevel level, Vec3 position, int index) {
        EffectCreationFactory.createParticleRing(level, position.m_82520_(0, 0.1, 0), 
            ParticleTypes.f_123755_, 2.0f, 12, 0.1);
        
        EffectCreationFactory.createParticleExplosion(level, position.m_82520_(0, 1, 0), 
            ParticleTypes.f_123746_, 15);
        
        // Eight particles are spaced evenly on a circle of radius 1.5 around the herald.
        for (int i = 0; i < 8; i++) {
            // Steps are 45 degrees: i = 2 gives angle π/2, so the x offset is 0 and the z offset
            // is 1.5.
            double angle = (i / 8.0) * 2 * Math.PI;
            double x = position.f_82479_ + Math.cos(angle) * 1.5;
            double z = position.f_82481_ + Math.sin(angle) * 1.5;
            double y = position.f_82480_ + 0.1;
            level.m_8767_(ParticleTypes.f_123745_, x, y, z, 1, 0, 0.2, 0, 0.05);
        }
        
        // Sound is delayed per herald so the summons don't play at once
        level.m_142572_().m_6937_(new TickTask(index * 10, () -> {
            level.m_6263_(null, position.f_82479_, position.f_82480_, position.f_82481_,
                SoundEvents.f_12559_, SoundSource.HOSTILE, 
                0.8f, 0.7f);
        }));
    }
    
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:deaths_herald", amplifier = 0, ticking = true)
    public static void deathsHerald(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "deathsHeraldSummon")) return;
        if (!MethodCreationFactory.shouldProcessTick(player, 1)) return;
        
        // The effect shows that the summon is ready and is removed while it is on cooldown
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "deathsHeraldSummon");
        boolean hasEffect = player.m_21023_(DEATHS_HERALD.get());
        
        // The effect is added or removed only when its state disagrees with the cooldown, so it is
        // not reapplied on every pass.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, DEATHS_HERALD.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(DEATHS_HERALD.get());
        }
        
        // While the summon is ready, the spawn location is raycast on the server side only, with
        // the same 16-block reach as the summon.
        if (!isOnCooldown && !MethodCreationFactory.isClientSide(player)) {
            FamiliarSummonHandler.raycastSpawnLocation(player, 16.0, 0.5);
        }
    }
}
