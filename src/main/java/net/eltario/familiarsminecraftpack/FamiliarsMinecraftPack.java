/*
 * The mod's entry point. When Forge constructs it, the constructor registers menu types, entity
 * types, effects and particles on the mod event bus, sets up networking, initializes GeckoLib and
 * hands every familiar class to the API's batch registry. All of this happens during construction,
 * before any lifecycle event fires. The common setup listener runs later and adds the persistence
 * handlers: the mule inventory handler joins the login hooks, logout hooks, entity handler
 * registry and data handler registry, and a logout hook clears mycelium blocks.
 */
package net.eltario.familiarsminecraftpack;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.eltario.familiarsminecraftpack.data.MinecraftFamiliarsDataRegistry;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarBat;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarCat;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarChicken;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarCod;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarCow;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarHusk;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarIronGolem;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarPig;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarRabbit;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarSalmon;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarSheep;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarSlime;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarSquid;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarZombie;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarZombieVillager;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarAxolotl;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarFox;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarLlama;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarMagmaCube;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarPanda;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarPhantom;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarPiglinBrute;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarPolarBear;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarShulker;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarSilverfish;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarVindicator;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarWanderingTrader;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarWitherSkeleton;
import net.eltario.familiarsminecraftpack.familiars.database.legendary.FamiliarElderGuardian;
import net.eltario.familiarsminecraftpack.familiars.database.legendary.FamiliarEnderDragon;
import net.eltario.familiarsminecraftpack.familiars.database.legendary.FamiliarEvoker;
import net.eltario.familiarsminecraftpack.familiars.database.legendary.FamiliarMooshroom;
import net.eltario.familiarsminecraftpack.familiars.database.legendary.FamiliarWither;
import net.eltario.familiarsminecraftpack.familiars.database.mythic.FamiliarChickenJockey;
import net.eltario.familiarsminecraftpack.familiars.database.mythic.FamiliarHoglinJockey;
import net.eltario.familiarsminecraftpack.familiars.database.mythic.FamiliarRavagerJockey;
import net.eltario.familiarsminecraftpack.familiars.database.mythic.FamiliarSkeletonHorseman;
import net.eltario.familiarsminecraftpack.familiars.database.mythic.FamiliarSpiderJockey;
import net.eltario.familiarsminecraftpack.familiars.database.mythic.FamiliarStriderJockey;
import net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarBlaze;
import net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarCaveSpider;
import net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarDolphin;
import net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarDonkey;
import net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarGlowsquid;
import net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarGoat;
import net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarHoglin;
import net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarOcelot;
import net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarParrot;
import net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarPufferfish;
import net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarRavager;
import net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarTropicalFish;
import net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarTurtle;
import net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarZombifiedPiglin;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarBee;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarCreeper;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarDrowned;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarEnderman;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarGhast;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarGuardian;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarHorse;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarPiglin;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarPillager;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarSkeleton;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarSnowGolem;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarSpider;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarStray;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarStrider;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarVillager;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarWitch;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarWolf;
import net.eltario.familiarsminecraftpack.familiars.database.unique.FamiliarBrownMooshroom;
import net.eltario.familiarsminecraftpack.familiars.database.unique.FamiliarEndermite;
import net.eltario.familiarsminecraftpack.familiars.database.unique.FamiliarMule;
import net.eltario.familiarsminecraftpack.familiars.database.unique.FamiliarSkeletonHorse;
import net.eltario.familiarsminecraftpack.familiars.database.unique.FamiliarTraderLlama;
import net.eltario.familiarsminecraftpack.familiars.database.unique.FamiliarVex;
import net.eltario.familiarsminecraftpack.familiars.database.unique.FamiliarZoglin;
import net.eltario.familiarsminecraftpack.network.ModNetworking;
import net.eltario.familiarsminecraftpack.particle.ModParticles;
import net.eltario.familiarsminecraftpack.screen.ModMenuTypes;
import net.eltario.familiarsreimaginedapi.FamiliarsReimaginedAPI;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarBatchRegistry;

import software.bernie.geckolib3.GeckoLib;

/**
 * Forge identifies the mod by this annotation value and constructs this class once while loading
 * it.
 */
@Mod(FamiliarsMinecraftPack.MOD_ID)
public class FamiliarsMinecraftPack {
    /**
     * This is both the mod id and the namespace passed to the batch registry.
     * MinecraftFamiliarsDataRegistry builds its mule_data key from the same text as a literal
     * rather than from this constant, so renaming the id means editing that literal too.
     */
    public static final String MOD_ID = "familiarsminecraftpack";

    /**
     * Runs once during mod loading. Registration calls belong here or in mod bus listeners,
     * because Forge posts its registry events after construction.
     */
    public FamiliarsMinecraftPack() {
        // This is the per-mod bus that carries lifecycle and registry events such as
        // FMLCommonSetupEvent, not the global game event bus.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Menu types, entity types, effects and particles each receive the mod bus, so their
        // registrations are tied to this mod's loading.
        ModMenuTypes.register(modEventBus);
        ModEntityTypes.register(modEventBus);
        ModEffects.register(modEventBus);
        ModParticles.register(modEventBus);
        // Networking takes no bus argument and sets up during construction, before any player can
        // connect.
        ModNetworking.register();
        // GeckoLib 3 expects initialize to be called from the mod constructor. It runs here before
        // the familiar classes are handed to the registry.
        GeckoLib.initialize();
        // Familiar classes are registered during construction, so they are already known to the
        // API by the time the setup listener runs.
        fullAutoRegistration();
        // Added last, so setup runs only when Forge later posts FMLCommonSetupEvent on this bus.
        // The lambda forwards the event to the private method.
        modEventBus.addListener((FMLCommonSetupEvent e) -> setup(e));
    }

    /**
     * Collects the familiar classes from every rarity package imported above: common, uncommon,
     * rare, epic, legendary, unique and mythic. It registers them under this mod's id in a single
     * call. The argument order does not follow the tiers; for example, FamiliarCod (common) and
     * FamiliarLlama (epic) sit among other tiers.
     */
    private void fullAutoRegistration() {
        // To add a familiar, import its class and append it to this varargs list. A class that is
        // imported but left out of the list is not passed to the batch registry.
        FamiliarBatchRegistry.registerClasses(MOD_ID,
                FamiliarBat.class, FamiliarCat.class, FamiliarChicken.class, FamiliarCow.class,
                FamiliarHusk.class, FamiliarIronGolem.class, FamiliarPig.class, FamiliarRabbit.class,
                FamiliarSalmon.class, FamiliarSlime.class, FamiliarSquid.class, FamiliarZombie.class, FamiliarZombieVillager.class,
                FamiliarBee.class, FamiliarCod.class, FamiliarCreeper.class, FamiliarDrowned.class,
                FamiliarEnderman.class, FamiliarGhast.class, FamiliarGuardian.class, FamiliarHorse.class,
                FamiliarPillager.class, FamiliarPiglin.class, FamiliarSheep.class, FamiliarSkeleton.class,
                FamiliarSnowGolem.class, FamiliarSpider.class, FamiliarStray.class, FamiliarStrider.class,
                FamiliarVillager.class, FamiliarWitch.class, FamiliarWolf.class, FamiliarBlaze.class,
                FamiliarCaveSpider.class, FamiliarDolphin.class, FamiliarDonkey.class, FamiliarGlowsquid.class,
                FamiliarGoat.class, FamiliarHoglin.class, FamiliarLlama.class, FamiliarParrot.class,
                FamiliarPufferfish.class, FamiliarRavager.class, FamiliarTropicalFish.class, FamiliarTurtle.class, FamiliarZombifiedPiglin.class, FamiliarAxolotl.class, FamiliarFox.class, FamiliarMagmaCube.class, FamiliarOcelot.class, FamiliarPanda.class, FamiliarPhantom.class, FamiliarPiglinBrute.class, FamiliarPolarBear.class, FamiliarShulker.class, FamiliarSilverfish.class, FamiliarVindicator.class, FamiliarWanderingTrader.class, FamiliarWitherSkeleton.class,
                FamiliarElderGuardian.class, FamiliarEnderDragon.class, FamiliarEvoker.class, FamiliarMooshroom.class, FamiliarWither.class,
                FamiliarBrownMooshroom.class, FamiliarEndermite.class,
                FamiliarMule.class, FamiliarSkeletonHorse.class, FamiliarTraderLlama.class, FamiliarVex.class

                ,FamiliarZoglin.class,
                FamiliarChickenJockey.class, FamiliarHoglinJockey.class,
                FamiliarRavagerJockey.class,
                FamiliarSkeletonHorseman.class, FamiliarSpiderJockey.class, FamiliarStriderJockey.class
        );
    }

    /**
     * Forge can dispatch common setup listeners of different mods on parallel worker threads. That
     * is why handler registration into the API's shared registries is wrapped in a lock.
     */
    private void setup(FMLCommonSetupEvent event) {
        // Registration is synchronized on the API class
        synchronized (FamiliarsReimaginedAPI.class) {
            // Registers the single MuleDataHandler instance with four hooks: login, logout, the
            // entity handler registry, and the data handler registry under
            // familiarsminecraftpack:mule_data. It also adds a logout handler whose onPreLogout
            // calls MyceliumBondEffect.forceCleanupAllBlocks for the leaving player. Its other two
            // callbacks do nothing.
            MinecraftFamiliarsDataRegistry.registerHandlers();
        }
        event.enqueueWork(() -> {
        });
    }
}
