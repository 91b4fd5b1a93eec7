/*
 * Registers the mod's client-side pieces with Forge during startup. It supplies a renderer factory
 * for each custom entity type it lists, binds a screen factory to the mule inventory menu,
 * registers providers for five particle types, and adds the mod's sprites to the mob effect atlas.
 * Each static handler reacts to a different mod-bus event and works only with that event or with
 * registries reached through static calls. The handlers share no fields and depend on no call
 * order among themselves beyond the order Forge fires the events in. The class annotation is what
 * attaches these handlers to the bus.
 */
package net.eltario.familiarsminecraftpack.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.EvokerRenderer;
import net.minecraft.client.renderer.entity.PhantomRenderer;
import net.minecraft.client.renderer.entity.WitherSkullRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ParticleFactoryRegisterEvent;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.BabyHoglinSummonRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.BabyPiglinSummonRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.CreeperSummonRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.DrownedSummonRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.ExtremeRaidGolemRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.GhastTurretRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.GiantBossSpiderRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.GiantEvokerFangRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.GoldenFrenzySummonRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.IronGolemRaidRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.LavaSlimeMinionEntityRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.LlamaTrioRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.PillagerSummonRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.RaidHoglinProjectileRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.RaidZoglinRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.RotatingGlowstoneRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.SkeletonTrioRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.SlimeMinionEntityRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.SpiderMinionRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.VexSummonRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.VindicatorSummonRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.WitherSkeletonHeraldRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.WolfSummonRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.ZoglinSummonRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.dep.VariableCrystalRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarAxolotlRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarBatRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarBeeRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarBlazeRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarBrownMooshroomRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarCatRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarCaveSpiderRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarChickenJockeyRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarChickenRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarCodRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarCowRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarCreeperRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarDolphinRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarDonkeyRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarDrownedRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarElderGuardianRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarEnderDragonRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarEndermanRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarEndermiteRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarEvokerRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarFoxRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarGhastRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarGlowSquidRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarGoatRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarGuardianRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarHoglinJockeyRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarHoglinRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarHorseRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarHuskRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarIronGolemRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarLlamaRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarMagmaCubeRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarMooshroomRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarMuleRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarOcelotRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarPandaRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarParrotRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarPhantomRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarPigRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarPiglinBruteRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarPiglinRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarPillagerRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarPolarBearRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarPufferfishRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarRabbitRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarRavagerJockeyRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarRavagerRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarSalmonRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarSheepRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarShulkerRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarSilverfishRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarSkeletonHorseRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarSkeletonHorsemanRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarSkeletonRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarSlimeRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarSnowGolemRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarSpiderJockeyRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarSpiderRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarSquidRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarStrayRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarStriderJockeyRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarStriderRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarTraderLlamaRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarTropicalFishRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarTurtleRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarVexRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarVillagerRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarVindicatorRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarWanderingTraderRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarWitchRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarWitherRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarWitherSkeletonRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarWolfRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarZoglinRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarZombieRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarZombieVillagerRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarZombifiedPiglinRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.classic.NaviRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.classic.OneUpRenderer;
import net.eltario.familiarsminecraftpack.particle.BoneParticle;
import net.eltario.familiarsminecraftpack.particle.GroundChipParticle;
import net.eltario.familiarsminecraftpack.particle.GunpowderParticle;
import net.eltario.familiarsminecraftpack.particle.ModParticles;
import net.eltario.familiarsminecraftpack.particle.SanctuaryBarrierParticle;
import net.eltario.familiarsminecraftpack.particle.test.CustomWeatherEndRodParticle;
import net.eltario.familiarsminecraftpack.screen.ModMenuTypes;
import net.eltario.familiarsminecraftpack.screen.familiarmulemenu.FamiliarMuleInventoryScreen;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientModEvents {
    /**
     * Called when the client builds its table of entity renderers. Each call maps one entity type
     * to a provider. The provider is not invoked here; it runs later, when the client creates its
     * renderers, and receives the render context it needs to build the renderer. The .get() calls
     * are evaluated inside the handler, so the entity types are looked up when the event fires,
     * after registration, and not when this class loads. An entity type that never appears in this
     * method gets no renderer from it.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Classic familiars
        event.registerEntityRenderer(ModEntityTypes.NAVI_ENTITY.get(), NaviRenderer::new);
        // Each call is an independent entry keyed by entity type, so the order of calls does not
        // matter. A second call for the same type would replace the first, which is why each type
        // appears once. A new entity only needs its own call in the matching group.
        event.registerEntityRenderer(ModEntityTypes.ONE_UP_ENTITY.get(), OneUpRenderer::new);

        // Familiar Renderers
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_BAT_ENTITY.get(), FamiliarBatRenderer::new);
        // The ::new references compile only because each renderer's constructor accepts the render
        // context that the provider's single method passes in. Giving a renderer a different
        // constructor signature breaks this registration at compile time rather than at run time.
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_CAT_ENTITY.get(), FamiliarCatRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_CHICKEN_ENTITY.get(), FamiliarChickenRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_COW_ENTITY.get(), FamiliarCowRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_HUSK_ENTITY.get(), FamiliarHuskRenderer::new);
        // This call ties FamiliarIronGolemRenderer to the familiar iron golem type alone.
        // IRON_GOLEM_RAID_ENTITY and EXTREME_RAID_GOLEM_ENTITY in the ability group are separate
        // types, each paired with its own renderer class further down.
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_IRON_GOLEM_ENTITY.get(), FamiliarIronGolemRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_PIG_ENTITY.get(), FamiliarPigRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_RABBIT_ENTITY.get(), FamiliarRabbitRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_SALMON_ENTITY.get(), FamiliarSalmonRenderer::new);
        // Java generics tie the two arguments together: the provider's entity type parameter must
        // accept the class behind the entity type. Pairing FAMILIAR_SLIME_ENTITY with a renderer
        // written for an unrelated entity class is therefore rejected by the compiler.
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_SLIME_ENTITY.get(), FamiliarSlimeRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_SQUID_ENTITY.get(), FamiliarSquidRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_ZOMBIE_ENTITY.get(), FamiliarZombieRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_ZOMBIE_VILLAGER_ENTITY.get(), FamiliarZombieVillagerRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_BEE_ENTITY.get(), FamiliarBeeRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_COD_ENTITY.get(), FamiliarCodRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_CREEPER_ENTITY.get(), FamiliarCreeperRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_DROWNED_ENTITY.get(), FamiliarDrownedRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_ENDERMAN_ENTITY.get(), FamiliarEndermanRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_GHAST_ENTITY.get(), FamiliarGhastRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_GUARDIAN_ENTITY.get(), FamiliarGuardianRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_HORSE_ENTITY.get(), FamiliarHorseRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_PIGLIN_ENTITY.get(), FamiliarPiglinRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_PILLAGER_ENTITY.get(), FamiliarPillagerRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_SHEEP_ENTITY.get(), FamiliarSheepRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_SKELETON_ENTITY.get(), FamiliarSkeletonRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_SNOW_GOLEM_ENTITY.get(), FamiliarSnowGolemRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_SPIDER_ENTITY.get(), FamiliarSpiderRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_STRAY_ENTITY.get(), FamiliarStrayRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_STRIDER_ENTITY.get(), FamiliarStriderRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_VILLAGER_ENTITY.get(), FamiliarVillagerRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_WITCH_ENTITY.get(), FamiliarWitchRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_WOLF_ENTITY.get(), FamiliarWolfRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_GLOWSQUID_ENTITY.get(), FamiliarGlowSquidRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_DONKEY_ENTITY.get(), FamiliarDonkeyRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_PARROT_ENTITY.get(), FamiliarParrotRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_TURTLE_ENTITY.get(), FamiliarTurtleRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_BLAZE_ENTITY.get(), FamiliarBlazeRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_GOAT_ENTITY.get(), FamiliarGoatRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_LLAMA_ENTITY.get(), FamiliarLlamaRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_TROPICAL_FISH_ENTITY.get(), FamiliarTropicalFishRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_RAVAGER_ENTITY.get(), FamiliarRavagerRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_HOGLIN_ENTITY.get(), FamiliarHoglinRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_DOLPHIN_ENTITY.get(), FamiliarDolphinRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_CAVE_SPIDER_ENTITY.get(), FamiliarCaveSpiderRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_PUFFERFISH_ENTITY.get(), FamiliarPufferfishRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_ZOMBIFIED_PIGLIN_ENTITY.get(), FamiliarZombifiedPiglinRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_AXOLOTL_ENTITY.get(), FamiliarAxolotlRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_FOX_ENTITY.get(), FamiliarFoxRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_OCELOT_ENTITY.get(), FamiliarOcelotRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_PANDA_ENTITY.get(), FamiliarPandaRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_POLAR_BEAR_ENTITY.get(), FamiliarPolarBearRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_PIGLIN_BRUTE_ENTITY.get(), FamiliarPiglinBruteRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_PHANTOM_ENTITY.get(), FamiliarPhantomRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_WANDERING_TRADER_ENTITY.get(), FamiliarWanderingTraderRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_SHULKER_ENTITY.get(), FamiliarShulkerRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_WITHER_SKELETON_ENTITY.get(), FamiliarWitherSkeletonRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_SILVERFISH_ENTITY.get(), FamiliarSilverfishRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_MAGMA_CUBE_ENTITY.get(), FamiliarMagmaCubeRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_VINDICATOR_ENTITY.get(), FamiliarVindicatorRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_MOOSHROOM_ENTITY.get(), FamiliarMooshroomRenderer::new);
        // FAMILIAR_ENDER_DRAGON_ENTITY and FAMILIAR_WITHER_ENTITY below it are registered exactly
        // like the smaller familiars. The size or boss status of an entity plays no part in
        // renderer registration.
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_ENDER_DRAGON_ENTITY.get(), FamiliarEnderDragonRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_WITHER_ENTITY.get(), FamiliarWitherRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_ELDER_GUARDIAN_ENTITY.get(), FamiliarElderGuardianRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_EVOKER_ENTITY.get(), FamiliarEvokerRenderer::new);
        // FAMILIAR_BROWN_MOOSHROOM_ENTITY is registered as a type of its own, next to
        // FAMILIAR_MOOSHROOM_ENTITY. A registration for one does not cover the other, however
        // alike the two look in game.
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_BROWN_MOOSHROOM_ENTITY.get(), FamiliarBrownMooshroomRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_ENDERMITE_ENTITY.get(), FamiliarEndermiteRenderer::new);
        // The mule familiar is the one entity in this class that also has a menu screen, bound in
        // clientSetup. Its renderer and its inventory screen are registered independently, so
        // removing one leaves the other in place.
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_MULE_ENTITY.get(), FamiliarMuleRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_SKELETON_HORSE_ENTITY.get(), FamiliarSkeletonHorseRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_TRADER_LLAMA_ENTITY.get(), FamiliarTraderLlamaRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_VEX_ENTITY.get(), FamiliarVexRenderer::new);
        // FAMILIAR_ZOGLIN_ENTITY ends the familiar group. ZOGLIN_SUMMON_ENTITY and
        // RAID_ZOGLIN_ENTITY further down are distinct types with renderers of their own, so each
        // one must stay registered even though the names overlap.
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_ZOGLIN_ENTITY.get(), FamiliarZoglinRenderer::new);

        // Jockey Renderers
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_CHICKEN_JOCKEY_ENTITY.get(), FamiliarChickenJockeyRenderer::new);
        // Each jockey is a separate entity type from the plain mount in the familiar group, for
        // example FAMILIAR_HOGLIN_JOCKEY_ENTITY versus FAMILIAR_HOGLIN_ENTITY. Each needs its own
        // renderer entry; the mount's entry does not apply to it.
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_HOGLIN_JOCKEY_ENTITY.get(), FamiliarHoglinJockeyRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_RAVAGER_JOCKEY_ENTITY.get(), FamiliarRavagerJockeyRenderer::new);
        // FAMILIAR_SKELETON_HORSEMAN_ENTITY sits with the jockeys although its name lacks the
        // word. It is keyed separately from FAMILIAR_SKELETON_HORSE_ENTITY, which has its own
        // renderer in the familiar group.
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_SKELETON_HORSEMAN_ENTITY.get(), FamiliarSkeletonHorsemanRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_SPIDER_JOCKEY_ENTITY.get(), FamiliarSpiderJockeyRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_STRIDER_JOCKEY_ENTITY.get(), FamiliarStriderJockeyRenderer::new);

        // Abilities
        event.registerEntityRenderer(ModEntityTypes.ROTATING_GLOWSTONE_ENTITY.get(), RotatingGlowstoneRenderer::new);
        // Ability entities are registered exactly like familiars. The registration call does not
        // distinguish summons, minions or projectiles; only the entity type and the factory
        // matter.
        event.registerEntityRenderer(ModEntityTypes.SKELETON_TRIO_ENTITY.get(), SkeletonTrioRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.VEX_SUMMON_ENTITY.get(), VexSummonRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.DROWNED_SUMMON_ENTITY.get(), DrownedSummonRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.WOLF_SUMMON_ENTITY.get(), WolfSummonRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.ZOGLIN_SUMMON_ENTITY.get(), ZoglinSummonRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.RAID_ZOGLIN_ENTITY.get(), RaidZoglinRenderer::new);
        // RAID_HOGLIN_PROJECTILE and DIVE_BOMB_PHANTOM lack the _ENTITY suffix the other keys
        // carry. The suffix plays no part in registration, which goes by the object that .get()
        // returns.
        event.registerEntityRenderer(ModEntityTypes.RAID_HOGLIN_PROJECTILE.get(), RaidHoglinProjectileRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.GHAST_TURRET_ENTITY.get(), GhastTurretRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.SLIME_MINION_ENTITY.get(), SlimeMinionEntityRenderer::new);
        // SLIME_MINION_ENTITY and LAVA_SLIME_MINION_ENTITY are two types with two renderer
        // classes. FAMILIAR_SLIME_ENTITY and FAMILIAR_MAGMA_CUBE_ENTITY are two more, so there are
        // four slime-like types and four separate entries.
        event.registerEntityRenderer(ModEntityTypes.LAVA_SLIME_MINION_ENTITY.get(), LavaSlimeMinionEntityRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.SPIDER_MINION_ENTITY.get(), SpiderMinionRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.LLAMA_TRIO_ENTITY.get(), LlamaTrioRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.CREEPER_SUMMON_ENTITY.get(), CreeperSummonRenderer::new);
        // Vanilla PhantomRenderer is used directly, with no renderer class from the mod. Its
        // provider is typed for Phantom, so this compiles only if DIVE_BOMB_PHANTOM's entity class
        // is Phantom or a subclass of it. The entity is drawn with the vanilla phantom model and
        // texture.
        event.registerEntityRenderer(ModEntityTypes.DIVE_BOMB_PHANTOM.get(), PhantomRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.GOLDEN_FRENZY_SUMMON_ENTITY.get(), GoldenFrenzySummonRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.BABY_PIGLIN_SUMMON_ENTITY.get(), BabyPiglinSummonRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.BABY_HOGLIN_SUMMON_ENTITY.get(), BabyHoglinSummonRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.WITHER_SKELETON_HERALD_ENTITY.get(), WitherSkeletonHeraldRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.IRON_GOLEM_RAID_ENTITY.get(), IronGolemRaidRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.EXTREME_RAID_GOLEM_ENTITY.get(), ExtremeRaidGolemRenderer::new);
        // VariableCrystalRenderer is imported from a different subpackage than the other ability
        // renderers. Only the import path differs; the registration works the same way.
        event.registerEntityRenderer(ModEntityTypes.VARIABLE_CRYSTAL_ENTITY.get(), VariableCrystalRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.GIANT_EVOKER_FANG_ENTITY.get(), GiantEvokerFangRenderer::new);

        // Raid Captain abilities
        event.registerEntityRenderer(ModEntityTypes.PILLAGER_SUMMON_ENTITY.get(), PillagerSummonRenderer::new);
        // The raid captain summons use the same registration call as the general abilities. The
        // heading is the only thing that sets them apart.
        event.registerEntityRenderer(ModEntityTypes.VINDICATOR_SUMMON_ENTITY.get(), VindicatorSummonRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.GIANT_BOSS_SPIDER_ENTITY.get(), GiantBossSpiderRenderer::new);

        // Additional Raid Captain entities
        event.registerEntityRenderer(ModEntityTypes.OBLIVION_LANCE_SKULL_ENTITY.get(), (ctx) ->
            new WitherSkullRenderer(ctx));
        // BOSS_EVOKER_ENTITY reuses a vanilla renderer through a lambda, like
        // OBLIVION_LANCE_SKULL_ENTITY just before it. Each lambda does the same as a constructor
        // reference, and ctx is the render context handed in later. Each entity class must be
        // compatible with the type parameter of EvokerRenderer or WitherSkullRenderer
        // respectively. Both entities are drawn with the vanilla models and textures.
        event.registerEntityRenderer(ModEntityTypes.BOSS_EVOKER_ENTITY.get(), (ctx) ->
            new EvokerRenderer(ctx));

    }

	/**
	 * Runs during client setup, after the registries are populated. It binds the mule inventory
	 * menu type to a screen factory, so that when the server opens that menu for the player, the
	 * client builds the matching screen. This is the only menu type bound here.
	 */
	@SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // The lambda receives the menu instance, the player's inventory and the title, in that
        // order, and passes them unchanged to the FamiliarMuleInventoryScreen constructor. A fresh
        // screen is built each time the menu opens. The menu type is fetched with .get() at setup
        // time, so ModMenuTypes must be registered by then.
        MenuScreens.m_96206_ (ModMenuTypes.FAMILIAR_MULE_INVENTORY_MENU.get(), (menu, inventory, title) ->
                new FamiliarMuleInventoryScreen(menu, inventory, title)
        );
    }
	
    /**
     * Registers a client-side provider for each of five particle types from ModParticles, so the
     * client can build a particle object when a particle of that type is spawned. A type added to
     * ModParticles but not listed here gets no provider from this handler.
     */
    @SubscribeEvent
    public static void registerParticleFactories(ParticleFactoryRegisterEvent event) {
		// Each registration evaluates the same static accessor chain on Minecraft again, rather
		// than keeping the result in a local. The second argument is a constructor reference to
		// the particle's nested Provider class, and it serves as the factory for that type.
		Minecraft.m_91087_().f_91061_.m_107378_(ModParticles.CUSTOM_WEATHER_END_ROD.get(),
				CustomWeatherEndRodParticle.Provider::new);
	    // BONE is paired with BoneParticle.Provider by argument position only. Swapping the
	    // providers of two types would still compile if their option types agree, and would then
	    // show the wrong particle.
	    Minecraft.m_91087_().f_91061_.m_107378_(ModParticles.BONE.get(),
		        BoneParticle.Provider::new);
	    // GUNPOWDER, like the other types, is fetched with .get() when the event fires, so
	    // ModParticles must already be registered at that point.
	    Minecraft.m_91087_().f_91061_.m_107378_(ModParticles.GUNPOWDER.get(),
	            GunpowderParticle.Provider::new);
	    // SANCTUARY_BARRIER gets its own Provider. No two types in this handler share a provider,
	    // so each particle class controls the look of its own type.
	    Minecraft.m_91087_().f_91061_.m_107378_(ModParticles.SANCTUARY_BARRIER.get(),
	            SanctuaryBarrierParticle.Provider::new);
	    // GROUND_CHIP is the last type registered. A new particle type needs another call of the
	    // same form here.
	    Minecraft.m_91087_().f_91061_.m_107378_(ModParticles.GROUND_CHIP.get(),
		        GroundChipParticle.Provider::new);
	}

    /**
     * Forge posts the Pre event for each texture atlas before that atlas is stitched. The check on
     * the atlas location limits the additions to the mob effect atlas, so none of these sprites
     * are added to any other atlas. Sprites must be added in this Pre phase, because the atlas
     * layout is fixed once stitching begins.
     */
    @SubscribeEvent
    public static void onTextureStitch(TextureStitchEvent.Pre event) {
        // Register custom mob effect textures
        if (event.getAtlas().m_118330_().equals(new ResourceLocation("textures/atlas/mob_effects.png"))) {
            // Each entry is a namespace plus a path relative to the textures folder, without the
            // .png extension; the atlas adds both. This entry resolves to
            // assets/familiarsminecraftpack/textures/mob_effect/shadebound_eyes.png. A path with
            // no matching file is stitched as the missing-texture sprite instead.
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/shadebound_eyes"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/feline_grace"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/gentle_glide"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/master_angler"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/milk_provision"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/scorched_skin"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/iron_resistance"));
            // The icon of an effect is looked up in this atlas by the effect's registry name. A
            // path such as mob_effect/earthen_vigor is therefore used only for an effect whose
            // registry name in this namespace is earthen_vigor.
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/earthen_vigor"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/hares_agility"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/anglers_fortune"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/fleece_fall"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/slime_regeneration"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/undead_might"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/unholy_nourishment"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/pollinators_aura"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/shadow_step"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/abyssal_breath"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/phantom_lament"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/guardians_respect"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/bound_hooves"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/golden_offers"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/pillagers_envoy"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/backup_bones"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/snowball_barrage"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/wall_crawler"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/frost_arrows"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/lava_walker"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/merchants_insight"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/brewmasters_gift"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/pack_tactics"));
            // The entries are in no sorted order. A name is found by its exact path, so the order
            // of the addSprite calls has no effect on which icon an effect gets.
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/volatile_manifestation"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/oceanic_grace"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/ground_stomp"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/horn_charge"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/infernal_artillery"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/infernal_ward"));
            // iron_hooves, bound_hooves and the later dark_iron_hoof are three different paths.
            // Singular and plural forms are not interchangeable, because the lookup matches the
            // exact string.
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/iron_hooves"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/luminous_drop"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/mountain_landing"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/plaguebearer"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/sonic_sonar"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/primal_resilience"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/infernal_charge"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/graceful_flight"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/radar_sweep"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/swellshield"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/spineburst"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/destroyers_might"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/ravaging_charge"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/superior_angler"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/fortune_of_the_depths"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/shell_defense"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/natural_armor"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/piglin_peace"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/battle_rage"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/feral_agility"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/predators_presence"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/tidal_sentinel"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/rejuvenating_tides"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/depth_ward"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/stealth_instinct"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/berry_dash"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/molten_skin"));
            // enhanced_slime_regeneration is a separate path from slime_regeneration earlier in
            // the list. Each effect needs its own sprite, even where one is a stronger form of
            // another.
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/enhanced_slime_regeneration"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/iron_gut"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/boss_slam"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/cushioned_fall"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/llama_pack"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/phantom_sight"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/phantom_swarm"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/frozen_endurance"));
            // frost_walker here and frost_arrows earlier are distinct paths. Names that start
            // alike are still matched as whole paths, never by prefix.
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/frost_walker"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/golden_frenzy"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/brutal_resilience"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/void_carapace"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/dimensional_anchor"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/tunnel_rush"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/lucky_rock"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/woodland_warrior"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/berserker_rage"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/traders_instinct"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/job_changer"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/withering_aura"));
            // The entries above have no group headings. The groups that follow have headings
            // naming a familiar, but the headings are only labels, and every entry is added the
            // same way.
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/deaths_herald"));

            // These three paths sit under no heading. They are added to the mob effect atlas under
            // the same condition as all the other entries.
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/divine_ambrosia"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/touch_of_shroom"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/fungal_fortification"));

            // Ender Dragon familiar buffs
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/eclipses_heart"));
            // The path follows the resource location rules of lowercase letters, digits,
            // underscores, dots, hyphens and slashes. An uppercase letter or a space in a path
            // would make the ResourceLocation constructor throw while the atlas event is being
            // handled.
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/wings_of_the_endbringer"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/void_exhale"));

            // Wither familiar buffs
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/withering_presence"));
            // oblivion_lance is also the stem of OBLIVION_LANCE_SKULL_ENTITY, which
            // registerRenderers pairs with WitherSkullRenderer. This sprite is only an effect icon
            // and has no link to that entity's renderer.
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/oblivion_lance"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/soul_harvest"));

            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/monument_expansion"));

            // Elder Guardian familiar buffs
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/ocean_sovereign"));
            // elder_guardians_presence leaves out the apostrophe of the possessive, because an
            // apostrophe is not a legal character in a resource path.
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/elder_guardians_presence"));

            // Evoker familiar buffs
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/arcane_mastery"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/arcane_devastation"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/arcane_sanctuary"));

            // Brown Mooshroom familiar buffs
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/fungal_metabolism"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/mycelium_bond"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/godshroom_ambrosia"));

            // Endermite familiar buffs
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/void_sight"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/void_rescue"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/teleport_disruption"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/unnatural_fortification"));

            // Mule familiar buffs
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/dark_iron_hoof"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/packkeeper_satchel"));

            // Skeleton Horse familiar buffs
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/spectral_swiftness"));
            // lightning_strike lives in this mod's namespace, so it cannot collide with a vanilla
            // texture of a similar name. The namespace argument keeps each entry apart from the
            // minecraft namespace.
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/lightning_strike"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/spectral_steed"));

            // Trader Llama familiar buffs
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/merchants_shield"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/spit_barrage"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/merchants_renewal"));

            // Vex familiar buffs
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/void_flight"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/portable_holes"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/vex_swarm"));
            // The vex group adds four paths, more than most groups. Groups vary in size, and
            // nothing in this handler requires a fixed count per familiar.
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/phase_walk"));

            // These four paths follow the vex group after a blank line and have no heading of
            // their own. They are added exactly like the rest.
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/infernal_hide"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/nether_born_endurance"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/infernal_guardian"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/berserkers_fury"));

            // Stray familiar buffs
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/undead_grace"));

            // Drowned familiar buffs
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/skyward_might"));

            // Wandering Trader familiar buffs
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/mythic_feast"));
            // brutal_bartering sits with mythic_feast under the wandering trader heading. If an
            // entry is removed here while its effect still exists, that effect's icon is drawn
            // with the missing-texture sprite.
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/brutal_bartering"));

            // Piglin Brute familiar buffs
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/nether_diplomacy"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/rampaging_destroyer"));

            // Skeleton Horseman familiar buffs
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/eternal_rider"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/adamantine_arrows"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/spectral_charge"));

            // Spider Jockey familiar buffs
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/venomous_grasp"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/webweaver_precision"));
            // spider_swarm is only an icon name. The spider minion and giant boss spider entities
            // get their look from the renderers registered in registerRenderers, not from this
            // atlas.
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/spider_swarm"));

            // Pillager familiar buffs
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/raid_commander"));
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/raider_battalion"));

            // Vindicator familiar buffs
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/military_might"));

            // nether_mastery and the two paths after it end the list. A new effect icon belongs
            // inside this if block, so that it is added only to the mob effect atlas.
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/nether_mastery"));

            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/molten_aura"));
            // nether_ground is the final sprite. An addSprite call placed after the closing brace
            // of the if block would run for each atlas that fires the event and add the sprite to
            // every one of them.
            event.addSprite(new ResourceLocation("familiarsminecraftpack", "mob_effect/nether_ground"));
        }
    }
}
