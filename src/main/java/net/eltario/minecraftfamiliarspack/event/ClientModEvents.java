/*
 * Sets up client-only presentation for the mod's entities, menu and status-effect icons through
 * three independent handlers that Forge calls on the mod event bus. registerRenderers pairs each
 * entity type from ModEntityTypes with a renderer factory. clientSetup binds the mule inventory
 * menu type to a function that builds its screen. onTextureStitch adds the mod's effect icon
 * sprites, but only to the mob effect atlas. The handlers share no state and do not depend on each
 * other's order; each relies only on registry entries and the event objects Forge passes in.
 */
package net.eltario.minecraftfamiliarspack.event;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.PhantomRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.entity.client.render.ability.DrownedSummonRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.ability.GhastTurretRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.ability.LlamaTrioRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.ability.MagmaCubeMinionEntityRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.ability.RotatingGlowstoneRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.ability.SkeletonTrioRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.ability.SlimeMinionEntityRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.ability.WolfSummonRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarAxolotlRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarBatRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarBeeRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarBlazeRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarBrownMooshroomRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarCatRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarCaveSpiderRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarChickenJockeyRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarChickenRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarCodRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarCowRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarCreeperRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarDolphinRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarDonkeyRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarDrownedRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarElderGuardianRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarEnderDragonRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarEndermanRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarEndermiteRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarEvokerRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarFoxRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarGhastRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarGlowSquidRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarGoatRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarGuardianRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarHoglinJockeyRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarHoglinRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarHorseRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarHuskRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarIronGolemRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarLlamaRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarMagmaCubeRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarMooshroomRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarMuleRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarOcelotRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarPandaRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarParrotRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarPhantomRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarPigRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarPiglinBruteRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarPiglinRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarPillagerRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarPolarBearRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarPufferfishRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarRabbitRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarRavagerJockeyRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarRavagerRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarSalmonRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarSheepRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarShulkerRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarSilverfishRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarSkeletonHorseRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarSkeletonHorsemanRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarSkeletonRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarSlimeRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarSnowGolemRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarSpiderJockeyRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarSpiderRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarSquidRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarStrayRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarStriderJockeyRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarStriderRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarTraderLlamaRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarTropicalFishRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarTurtleRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarVexRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarVillagerRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarVindicatorRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarWanderingTraderRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarWitchRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarWitherRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarWitherSkeletonRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarWolfRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarZoglinRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarZombieRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarZombieVillagerRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.FamiliarZombifiedPiglinRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.classic.NaviRenderer;
import net.eltario.minecraftfamiliarspack.entity.client.render.familiars.classic.OneUpRenderer;
import net.eltario.minecraftfamiliarspack.screen.ModMenuTypes;
import net.eltario.minecraftfamiliarspack.screen.familiarmulemenu.FamiliarMuleInventoryMenu;
import net.eltario.minecraftfamiliarspack.screen.familiarmulemenu.FamiliarMuleInventoryScreen;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientModEvents {

    /**
     * Each line hands the event an entity type and a constructor reference used as a renderer
     * factory. The factory is not run here; it is called later with a renderer context whenever
     * the client builds its renderers. The .get() calls resolve registry entries at the moment
     * this event fires, so every type named here must be registered by then. Adding an entity type
     * to ModEntityTypes needs a matching line here so the client has a renderer for it.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // These two types take their renderers from the classic subpackage rather than the
        // familiars package, but they register the same way as the rest.
        event.registerEntityRenderer(ModEntityTypes.NAVI_ENTITY.get(), NaviRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.ONE_UP_ENTITY.get(), OneUpRenderer::new);

        // Order within this method does not matter, since each call registers one independent
        // type-to-factory pair. The blank lines only group related entries.
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_BAT_ENTITY.get(), FamiliarBatRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_CAT_ENTITY.get(), FamiliarCatRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_CHICKEN_ENTITY.get(), FamiliarChickenRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_COW_ENTITY.get(), FamiliarCowRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_HUSK_ENTITY.get(), FamiliarHuskRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_IRON_GOLEM_ENTITY.get(), FamiliarIronGolemRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_PIG_ENTITY.get(), FamiliarPigRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_RABBIT_ENTITY.get(), FamiliarRabbitRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_SALMON_ENTITY.get(), FamiliarSalmonRenderer::new);
        // The familiar slime is a separate entity type from the slime minion registered further
        // down, so each has its own renderer class and its own line.
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_SLIME_ENTITY.get(), FamiliarSlimeRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_SQUID_ENTITY.get(), FamiliarSquidRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_ZOMBIE_ENTITY.get(), FamiliarZombieRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_ZOMBIE_VILLAGER_ENTITY.get(), FamiliarZombieVillagerRenderer::new);

        // The generic signature of registerEntityRenderer ties the renderer's entity class to the
        // entity type's class. A type registered with the wrong renderer constructor fails to
        // compile rather than failing at runtime.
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
        // The registry field is spelled GLOWSQUID without an underscore while the renderer class
        // is GlowSquid. The code must use the field name exactly as ModEntityTypes declares it.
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
        // FamiliarPhantomRenderer draws the familiar phantom. The dive bomb phantom at the end of
        // this method uses the vanilla PhantomRenderer instead, so the two are drawn differently
        // even though both look like phantoms.
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_PHANTOM_ENTITY.get(), FamiliarPhantomRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_WANDERING_TRADER_ENTITY.get(), FamiliarWanderingTraderRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_SHULKER_ENTITY.get(), FamiliarShulkerRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_WITHER_SKELETON_ENTITY.get(), FamiliarWitherSkeletonRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_SILVERFISH_ENTITY.get(), FamiliarSilverfishRenderer::new);
        // The familiar magma cube is distinct from the magma cube minion below and keeps its own
        // renderer.
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_MAGMA_CUBE_ENTITY.get(), FamiliarMagmaCubeRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_VINDICATOR_ENTITY.get(), FamiliarVindicatorRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_MOOSHROOM_ENTITY.get(), FamiliarMooshroomRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_ENDER_DRAGON_ENTITY.get(), FamiliarEnderDragonRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_WITHER_ENTITY.get(), FamiliarWitherRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_ELDER_GUARDIAN_ENTITY.get(), FamiliarElderGuardianRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_EVOKER_ENTITY.get(), FamiliarEvokerRenderer::new);

        // Renderers in this group are imported from the familiars package like those above. They
        // are kept apart only by the blank line.
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_BROWN_MOOSHROOM_ENTITY.get(), FamiliarBrownMooshroomRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_ENDERMITE_ENTITY.get(), FamiliarEndermiteRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_MULE_ENTITY.get(), FamiliarMuleRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_SKELETON_HORSE_ENTITY.get(), FamiliarSkeletonHorseRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_TRADER_LLAMA_ENTITY.get(), FamiliarTraderLlamaRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_VEX_ENTITY.get(), FamiliarVexRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_ZOGLIN_ENTITY.get(), FamiliarZoglinRenderer::new);

        // The jockey and horseman entries each get a dedicated renderer class, so a combined
        // mount-and-rider familiar is drawn by one renderer for one entity type.
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_CHICKEN_JOCKEY_ENTITY.get(), FamiliarChickenJockeyRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_HOGLIN_JOCKEY_ENTITY.get(), FamiliarHoglinJockeyRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_RAVAGER_JOCKEY_ENTITY.get(), FamiliarRavagerJockeyRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_SKELETON_HORSEMAN_ENTITY.get(), FamiliarSkeletonHorsemanRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_SPIDER_JOCKEY_ENTITY.get(), FamiliarSpiderJockeyRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FAMILIAR_STRIDER_JOCKEY_ENTITY.get(), FamiliarStriderJockeyRenderer::new);

        // The ability entries come from the ability render package and cover entities spawned by
        // familiar abilities rather than the familiars themselves. The registration mechanics are
        // the same as above.
        event.registerEntityRenderer(ModEntityTypes.ROTATING_GLOWSTONE_ENTITY.get(), RotatingGlowstoneRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.SKELETON_TRIO_ENTITY.get(), SkeletonTrioRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.DROWNED_SUMMON_ENTITY.get(), DrownedSummonRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.WOLF_SUMMON_ENTITY.get(), WolfSummonRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.GHAST_TURRET_ENTITY.get(), GhastTurretRenderer::new);
        // The minion renderers use an EntityRenderer suffix in their class names, unlike their
        // neighbours. The constructor references must match those class names exactly.
        event.registerEntityRenderer(ModEntityTypes.SLIME_MINION_ENTITY.get(), SlimeMinionEntityRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.MAGMA_CUBE_MINION_ENTITY.get(), MagmaCubeMinionEntityRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.LLAMA_TRIO_ENTITY.get(), LlamaTrioRenderer::new);
        // DIVE_BOMB_PHANTOM reuses the vanilla PhantomRenderer. Because of the generic check on
        // registerEntityRenderer, this line compiles only while that entity type produces entities
        // PhantomRenderer can draw. Changing the entity's class away from a phantom type would
        // require a custom renderer here.
        event.registerEntityRenderer(ModEntityTypes.DIVE_BOMB_PHANTOM.get(), PhantomRenderer::new);
    }

    /**
     * FMLClientSetupEvent runs once during client startup, after registries are filled, so
     * ModMenuTypes entries can be resolved with .get() here. The event is on the mod bus, which is
     * why this class's bus setting matters.
     */
    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // The call receives the mule inventory menu type and a three-argument lambda. Each time
        // the lambda is invoked, it builds a new FamiliarMuleInventoryScreen from the menu, the
        // player's inventory and the title. The cast holds only while FAMILIAR_MULE_INVENTORY_MENU
        // creates FamiliarMuleInventoryMenu instances. If that menu type were pointed at another
        // menu class, the cast would throw a ClassCastException when the screen is built.
        MenuScreens.m_96206_(ModMenuTypes.FAMILIAR_MULE_INVENTORY_MENU.get(),
                (menu, playerInventory, title) -> new FamiliarMuleInventoryScreen((FamiliarMuleInventoryMenu) menu, playerInventory, title));
    }

    /**
     * TextureStitchEvent.Pre fires once for each atlas before that atlas is stitched, and the same
     * handler sees all of them. Sprites added here are packed into the atlas being stitched, so
     * the atlas has to be chosen before any addSprite call.
     */
    @SubscribeEvent
    public static void onTextureStitch(TextureStitchEvent.Pre event) {
        // The single-argument ResourceLocation takes the default minecraft namespace, so the check
        // matches only the vanilla mob effect atlas at minecraft:textures/atlas/mob_effects.png.
        // Without this guard, every icon below would also be stitched into the block atlas and
        // every other atlas that fires the event.
        if(event.getAtlas().m_118330_().equals(new ResourceLocation("textures/atlas/mob_effects.png"))) {
            // Every sprite uses the mod's namespace and a path relative to the textures folder.
            // For example, minecraftfamiliarspack:mob_effect/shadebound_eyes points at
            // assets/minecraftfamiliarspack/textures/mob_effect/shadebound_eyes.png. Vanilla looks
            // up an effect's icon under mob_effect/ by the effect's registry id, so each path here
            // must match an effect id in this namespace for its icon to show.
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/shadebound_eyes"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/feline_grace"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/gentle_glide"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/master_angler"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/milk_provision"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/scorched_skin"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/iron_resistance"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/hearty_appetite"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/hares_agility"));
            // anglers_fortune, master_angler and superior_angler are separate sprite paths. Each
            // needs its own texture file and its own effect id; they do not share an icon.
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/anglers_fortune"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/fleece_fall"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/slime_regeneration"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/undead_might"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/unholy_nourishment"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/pollinators_aura"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/explosive_summon"));
            // Order of the addSprite calls has no effect on the result. Each location is packed
            // into the same atlas independently.
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/shadow_step"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/abyssal_guard"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/phantom_lament"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/guardians_respect"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/bound_hooves"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/golden_offers"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/pillagers_envoy"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/backup_bones"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/snowball_barrage"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/wall_crawler"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/frost_arrows"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/lava_walker"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/merchants_insight"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/brewmasters_gift"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/pack_tactics"));
            // This dolphins_grace sits in the mod's namespace, so it does not collide with the
            // vanilla minecraft:mob_effect/dolphins_grace sprite. Both can exist in the atlas at
            // once.
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/dolphins_grace"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/ground_stomp"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/horn_charge"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/infernal_artillery"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/infernal_ward"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/iron_hooves"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/luminous_drop"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/mountain_landing"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/plaguebearer"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/sonic_sonar"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/primal_resilience"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/infernal_charge"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/graceful_flight"));
            // Paths are lower case with underscores, which ResourceLocation requires. A path with
            // upper case letters or spaces would be rejected when the ResourceLocation is
            // constructed, failing this handler before the remaining sprites are added.
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/radar_sweep"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/swellshield"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/spineburst"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/destroyers_might"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/ravaging_charge"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/superior_angler"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/fortune_of_the_depths"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/shell_defence"));
            // The id here is natural_armor, while shell_defence above uses British spelling. Each
            // path must match the effect's registry id character for character, not a corrected
            // spelling.
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/natural_armor"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/piglin_peace"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/battle_rage"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/rejuvenating_tides"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/depth_ward"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/stealth_instinct"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/berry_dash"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/magma_defenders"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/molten_skin"));
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/feral_agility"));
            // A new mod effect with its own icon needs a line here inside the if block. Placing it
            // outside the block would add the sprite to every atlas stitched, not just the mob
            // effect atlas.
            event.addSprite(new ResourceLocation("minecraftfamiliarspack", "mob_effect/predators_presence"));
        }
    }
}
