/*
 * Sets up the mod when the loader constructs it. The constructor takes the loader's mod event bus
 * and hands it to this mod's menu, entity and effect registrations. It also registers networking,
 * starts GeckoLib, and subscribes the API's listener and registry classes to that bus. It passes
 * every familiar class to the batch registry, then adds a listener so the common setup event later
 * runs the per-familiar registration and the data handler registration. The list in
 * getAllFamiliarClasses and the calls in registerIndividualFamiliars name the same classes in the
 * same order, so a new familiar has to be added to both.
 */
package net.eltario.minecraftfamiliarspack;

import java.util.Arrays;
import java.util.List;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.eltario.familiarsreimaginedapi.FamiliarsEventListener;
import net.eltario.familiarsreimaginedapi.FamiliarsReimaginedAPI;
import net.eltario.familiarsreimaginedapi.familiars.api.AbilityRegistry;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarBatchRegistry;
import net.eltario.familiarsreimaginedapi.familiars.api.QuestRegistry;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarsModLogger;
import net.eltario.minecraftfamiliarspack.data.MinecraftFamiliarsDataRegistry;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.database.common.FamiliarBat;
import net.eltario.minecraftfamiliarspack.familiars.database.common.FamiliarCat;
import net.eltario.minecraftfamiliarspack.familiars.database.common.FamiliarChicken;
import net.eltario.minecraftfamiliarspack.familiars.database.common.FamiliarCod;
import net.eltario.minecraftfamiliarspack.familiars.database.common.FamiliarCow;
import net.eltario.minecraftfamiliarspack.familiars.database.common.FamiliarHusk;
import net.eltario.minecraftfamiliarspack.familiars.database.common.FamiliarIronGolem;
import net.eltario.minecraftfamiliarspack.familiars.database.common.FamiliarPig;
import net.eltario.minecraftfamiliarspack.familiars.database.common.FamiliarRabbit;
import net.eltario.minecraftfamiliarspack.familiars.database.common.FamiliarSalmon;
import net.eltario.minecraftfamiliarspack.familiars.database.common.FamiliarSheep;
import net.eltario.minecraftfamiliarspack.familiars.database.common.FamiliarSlime;
import net.eltario.minecraftfamiliarspack.familiars.database.common.FamiliarSquid;
import net.eltario.minecraftfamiliarspack.familiars.database.common.FamiliarZombie;
import net.eltario.minecraftfamiliarspack.familiars.database.common.FamiliarZombieVillager;
import net.eltario.minecraftfamiliarspack.familiars.database.epic.FamiliarAxolotl;
import net.eltario.minecraftfamiliarspack.familiars.database.epic.FamiliarFox;
import net.eltario.minecraftfamiliarspack.familiars.database.epic.FamiliarLlama;
import net.eltario.minecraftfamiliarspack.familiars.database.epic.FamiliarMagmaCube;
import net.eltario.minecraftfamiliarspack.familiars.database.epic.FamiliarOcelot;
import net.eltario.minecraftfamiliarspack.familiars.database.epic.FamiliarPanda;
import net.eltario.minecraftfamiliarspack.familiars.database.epic.FamiliarPhantom;
import net.eltario.minecraftfamiliarspack.familiars.database.epic.FamiliarPiglinBrute;
import net.eltario.minecraftfamiliarspack.familiars.database.epic.FamiliarPolarBear;
import net.eltario.minecraftfamiliarspack.familiars.database.epic.FamiliarShulker;
import net.eltario.minecraftfamiliarspack.familiars.database.epic.FamiliarSilverfish;
import net.eltario.minecraftfamiliarspack.familiars.database.epic.FamiliarVindicator;
import net.eltario.minecraftfamiliarspack.familiars.database.epic.FamiliarWanderingTrader;
import net.eltario.minecraftfamiliarspack.familiars.database.epic.FamiliarWitherSkeleton;
import net.eltario.minecraftfamiliarspack.familiars.database.legendary.FamiliarElderGuardian;
import net.eltario.minecraftfamiliarspack.familiars.database.legendary.FamiliarEnderDragon;
import net.eltario.minecraftfamiliarspack.familiars.database.legendary.FamiliarEvoker;
import net.eltario.minecraftfamiliarspack.familiars.database.legendary.FamiliarMooshroom;
import net.eltario.minecraftfamiliarspack.familiars.database.legendary.FamiliarWither;
import net.eltario.minecraftfamiliarspack.familiars.database.mythic.FamiliarChickenJockey;
import net.eltario.minecraftfamiliarspack.familiars.database.mythic.FamiliarHoglinJockey;
import net.eltario.minecraftfamiliarspack.familiars.database.mythic.FamiliarRavagerJockey;
import net.eltario.minecraftfamiliarspack.familiars.database.mythic.FamiliarSkeletonHorseman;
import net.eltario.minecraftfamiliarspack.familiars.database.mythic.FamiliarSpiderJockey;
import net.eltario.minecraftfamiliarspack.familiars.database.mythic.FamiliarStriderJockey;
import net.eltario.minecraftfamiliarspack.familiars.database.rare.FamiliarBlaze;
import net.eltario.minecraftfamiliarspack.familiars.database.rare.FamiliarCaveSpider;
import net.eltario.minecraftfamiliarspack.familiars.database.rare.FamiliarDolphin;
import net.eltario.minecraftfamiliarspack.familiars.database.rare.FamiliarDonkey;
import net.eltario.minecraftfamiliarspack.familiars.database.rare.FamiliarGlowsquid;
import net.eltario.minecraftfamiliarspack.familiars.database.rare.FamiliarGoat;
import net.eltario.minecraftfamiliarspack.familiars.database.rare.FamiliarHoglin;
import net.eltario.minecraftfamiliarspack.familiars.database.rare.FamiliarParrot;
import net.eltario.minecraftfamiliarspack.familiars.database.rare.FamiliarPufferfish;
import net.eltario.minecraftfamiliarspack.familiars.database.rare.FamiliarRavager;
import net.eltario.minecraftfamiliarspack.familiars.database.rare.FamiliarTropicalFish;
import net.eltario.minecraftfamiliarspack.familiars.database.rare.FamiliarTurtle;
import net.eltario.minecraftfamiliarspack.familiars.database.rare.FamiliarZombifiedPiglin;
import net.eltario.minecraftfamiliarspack.familiars.database.uncommon.FamiliarBee;
import net.eltario.minecraftfamiliarspack.familiars.database.uncommon.FamiliarCreeper;
import net.eltario.minecraftfamiliarspack.familiars.database.uncommon.FamiliarDrowned;
import net.eltario.minecraftfamiliarspack.familiars.database.uncommon.FamiliarEnderman;
import net.eltario.minecraftfamiliarspack.familiars.database.uncommon.FamiliarGhast;
import net.eltario.minecraftfamiliarspack.familiars.database.uncommon.FamiliarGuardian;
import net.eltario.minecraftfamiliarspack.familiars.database.uncommon.FamiliarHorse;
import net.eltario.minecraftfamiliarspack.familiars.database.uncommon.FamiliarPiglin;
import net.eltario.minecraftfamiliarspack.familiars.database.uncommon.FamiliarPillager;
import net.eltario.minecraftfamiliarspack.familiars.database.uncommon.FamiliarSkeleton;
import net.eltario.minecraftfamiliarspack.familiars.database.uncommon.FamiliarSnowGolem;
import net.eltario.minecraftfamiliarspack.familiars.database.uncommon.FamiliarSpider;
import net.eltario.minecraftfamiliarspack.familiars.database.uncommon.FamiliarStray;
import net.eltario.minecraftfamiliarspack.familiars.database.uncommon.FamiliarStrider;
import net.eltario.minecraftfamiliarspack.familiars.database.uncommon.FamiliarVillager;
import net.eltario.minecraftfamiliarspack.familiars.database.uncommon.FamiliarWitch;
import net.eltario.minecraftfamiliarspack.familiars.database.uncommon.FamiliarWolf;
import net.eltario.minecraftfamiliarspack.familiars.database.unique.FamiliarBrownMooshroom;
import net.eltario.minecraftfamiliarspack.familiars.database.unique.FamiliarEndermite;
import net.eltario.minecraftfamiliarspack.familiars.database.unique.FamiliarMule;
import net.eltario.minecraftfamiliarspack.familiars.database.unique.FamiliarSkeletonHorse;
import net.eltario.minecraftfamiliarspack.familiars.database.unique.FamiliarTraderLlama;
import net.eltario.minecraftfamiliarspack.familiars.database.unique.FamiliarVex;
import net.eltario.minecraftfamiliarspack.familiars.database.unique.FamiliarZoglin;
import net.eltario.minecraftfamiliarspack.familiars.particles.TemporaryParticles;
import net.eltario.minecraftfamiliarspack.network.ModNetworking;
import net.eltario.minecraftfamiliarspack.screen.ModMenuTypes;

import software.bernie.geckolib3.GeckoLib;

/**
 * The annotation tells the Forge loader to build this class as the mod whose id is MOD_ID. The
 * loader matches that id against the mod's metadata, so changing the constant alone would break
 * loading.
 */
@Mod(MinecraftFamiliarsPack.MOD_ID)
public class MinecraftFamiliarsPack {

    /**
     * One constant serves both the loader annotation and the batch registry call in the
     * constructor, so both always see the same id.
     */
    public static final String MOD_ID = "minecraftfamiliarspack";

    /**
     * Runs once, while the mod is being constructed. Everything here happens before the common
     * setup event, because setup is only attached as a listener on the last line.
     */
    public MinecraftFamiliarsPack() {
        // This is the mod-specific event bus, not the game's global event bus. Every registration
        // and listener below is attached to this bus, so it only receives mod lifecycle and
        // registry events.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Register our own mod components
        ModMenuTypes.register(modBus);
        // Entity types and effects get the same bus as the menu types, so all three register
        // alongside each other during mod loading.
        ModEntityTypes.register(modBus);
        // Effects are registered after entity types, but nothing here makes one depend on the
        // other.
        ModEffects.register(modBus);
        // Unlike the three calls above, networking takes no bus argument, so whatever it sets up
        // happens directly during construction.
        ModNetworking.register();

        // Initialize GeckoLib
        GeckoLib.initialize();

        // Register event handlers on the mod event bus
        modBus.register(FamiliarsEventListener.class);

        // Passing a Class object, rather than an instance, makes the Forge event bus subscribe
        // only that class's static annotated handler methods. Handlers on an instance would not be
        // picked up this way.
        modBus.register(AbilityRegistry.class);
        // Quest handlers are attached to the mod bus in the same way as ability handlers. They
        // therefore receive mod lifecycle events, not in-game events posted on the global bus.
        modBus.register(QuestRegistry.class);

        // Register with the batch registry
        FamiliarBatchRegistry.registerFamiliarClasses(MOD_ID, getAllFamiliarClasses());

        // Schedule our setup code to run on the common setup event
        modBus.addListener(this::setup);
    }

    /**
     * Called by the mod bus when FMLCommonSetupEvent fires. Forge may dispatch this event for
     * several mods in parallel, which is why the body below holds a lock.
     */
    private void setup(final FMLCommonSetupEvent event) {
        // Thread-safe initialization
        synchronized (FamiliarsReimaginedAPI.class) {
            // All three steps run while holding the monitor of FamiliarsReimaginedAPI.class. Any
            // other code that locks that same class object waits until particles, individual
            // familiars and data handlers have all been registered. The order inside the block is
            // fixed: particles first, then familiars, then data handlers.
            TemporaryParticles.register();

            // Register all individual familiar classes
            registerIndividualFamiliars();

            // Register data handlers
            MinecraftFamiliarsDataRegistry.registerHandlers();
        }

        event.enqueueWork(() -> {
        });
    }

    /**
     * Returns a list of all familiar classes for batch registration
     */
    private List<Class<?>> getAllFamiliarClasses() {
        // Arrays.asList returns a fixed-size list backed by the array of class literals, so the
        // receiver cannot add or remove entries. Entries are grouped in the same blocks and order
        // as registerIndividualFamiliars, and the mod id is passed alongside this list in the
        // constructor.
        return Arrays.asList(
                FamiliarBat.class,
                FamiliarCat.class,
                FamiliarChicken.class,
                FamiliarCow.class,
                FamiliarHusk.class,
                FamiliarIronGolem.class,
                FamiliarPig.class,
                FamiliarRabbit.class,
                FamiliarSalmon.class,
                FamiliarSlime.class,
                FamiliarSquid.class,
                FamiliarZombie.class,
                FamiliarZombieVillager.class,

                FamiliarBee.class,
                FamiliarCod.class,
                FamiliarCreeper.class,
                FamiliarDrowned.class,
                FamiliarEnderman.class,
                FamiliarGhast.class,
                FamiliarGuardian.class,
                FamiliarHorse.class,
                FamiliarPillager.class,
                FamiliarPiglin.class,
                FamiliarSheep.class,
                FamiliarSkeleton.class,
                FamiliarSnowGolem.class,
                FamiliarSpider.class,
                FamiliarStray.class,
                FamiliarStrider.class,
                FamiliarVillager.class,
                FamiliarWitch.class,
                FamiliarWolf.class,

                FamiliarBlaze.class,
                FamiliarCaveSpider.class,
                FamiliarDolphin.class,
                FamiliarDonkey.class,
                FamiliarGlowsquid.class,
                FamiliarGoat.class,
                FamiliarHoglin.class,
                FamiliarLlama.class,
                FamiliarParrot.class,
                FamiliarPufferfish.class,
                FamiliarRavager.class,
                FamiliarTropicalFish.class,
                FamiliarTurtle.class,
                FamiliarZombifiedPiglin.class,

                FamiliarAxolotl.class,
                FamiliarFox.class,
                FamiliarMagmaCube.class,
                FamiliarOcelot.class,
                FamiliarPanda.class,
                FamiliarPhantom.class,
                FamiliarPiglinBrute.class,
                FamiliarPolarBear.class,
                FamiliarShulker.class,
                FamiliarSilverfish.class,
                FamiliarVindicator.class,
                FamiliarWanderingTrader.class,
                FamiliarWitherSkeleton.class,

                // Legendary tier familiars
                FamiliarElderGuardian.class,
                FamiliarEnderDragon.class,
                FamiliarEvoker.class,
                FamiliarMooshroom.class,
                FamiliarWither.class,

                // Unique tier familiars
                FamiliarBrownMooshroom.class,
                FamiliarEndermite.class,
                FamiliarMule.class,
                FamiliarSkeletonHorse.class,
                FamiliarTraderLlama.class,
                FamiliarVex.class,
                FamiliarZoglin.class,

                // Mythic tier familiars
                FamiliarChickenJockey.class,
                FamiliarHoglinJockey.class,
                FamiliarRavagerJockey.class,
                FamiliarSkeletonHorseman.class,
                FamiliarSpiderJockey.class,
                FamiliarStriderJockey.class
        );
    }

    /**
     * Registers all individual familiar classes
     */
    private void registerIndividualFamiliars() {
        // A single try block covers every register call. If any one throws an Exception, the calls
        // after it in this method are skipped, while the calls before it have already run. Setup
        // itself carries on afterwards to register the data handlers.
        try {
            // The first block matches the first block of the batch list. Calls run one after
            // another in the order shown, so any familiar whose registration depends on another
            // must come after it.
            FamiliarBat.register();
            FamiliarCat.register();
            FamiliarChicken.register();
            FamiliarCow.register();
            FamiliarHusk.register();
            FamiliarIronGolem.register();
            FamiliarPig.register();
            FamiliarRabbit.register();
            FamiliarSalmon.register();
            FamiliarSlime.register();
            FamiliarSquid.register();
            FamiliarZombie.register();
            FamiliarZombieVillager.register();

            // The second block starts here. Cod and Sheep are called in this block even though
            // their classes are imported from the common package, so a block's position does not
            // follow its package.
            FamiliarBee.register();
            FamiliarCod.register();
            FamiliarCreeper.register();
            FamiliarDrowned.register();
            FamiliarEnderman.register();
            FamiliarGhast.register();
            FamiliarGuardian.register();
            FamiliarHorse.register();
            FamiliarPillager.register();
            FamiliarPiglin.register();
            // Sheep sits between Piglin and Skeleton here, the same place it holds in the batch
            // list.
            FamiliarSheep.register();
            FamiliarSkeleton.register();
            FamiliarSnowGolem.register();
            FamiliarSpider.register();
            FamiliarStray.register();
            FamiliarStrider.register();
            FamiliarVillager.register();
            FamiliarWitch.register();
            FamiliarWolf.register();

            // This third block also calls Llama, which is imported from the epic package. It keeps
            // the batch list's order.
            FamiliarBlaze.register();
            FamiliarCaveSpider.register();
            FamiliarDolphin.register();
            FamiliarDonkey.register();
            FamiliarGlowsquid.register();
            FamiliarGoat.register();
            FamiliarHoglin.register();
            // Llama's position matches its entry in getAllFamiliarClasses, between Hoglin and
            // Parrot.
            FamiliarLlama.register();
            FamiliarParrot.register();
            FamiliarPufferfish.register();
            FamiliarRavager.register();
            FamiliarTropicalFish.register();
            FamiliarTurtle.register();
            FamiliarZombifiedPiglin.register();

            // The fourth block holds the remaining classes imported from the epic package, in the
            // same order as the batch list.
            FamiliarAxolotl.register();
            FamiliarFox.register();
            FamiliarMagmaCube.register();
            FamiliarOcelot.register();
            FamiliarPanda.register();
            FamiliarPhantom.register();
            FamiliarPiglinBrute.register();
            FamiliarPolarBear.register();
            FamiliarShulker.register();
            FamiliarSilverfish.register();
            FamiliarVindicator.register();
            FamiliarWanderingTrader.register();
            // This is the last call before the commented groups. An exception here would skip
            // every legendary, unique and mythic registration below.
            FamiliarWitherSkeleton.register();

            // Legendary tier familiars
            FamiliarElderGuardian.register();
            // The legendary calls run in alphabetical order, as in the batch list.
            FamiliarEnderDragon.register();
            // Each register call is a static method on the familiar's class, invoked directly with
            // no arguments.
            FamiliarEvoker.register();
            // Mooshroom is registered here, while BrownMooshroom is registered separately in the
            // unique block below.
            FamiliarMooshroom.register();
            // This is the last legendary call. The unique group follows, matching the batch list's
            // order.
            FamiliarWither.register();

            // Unique tier familiars
            FamiliarBrownMooshroom.register();
            // The unique calls keep the same alphabetical sequence as their entries in
            // getAllFamiliarClasses.
            FamiliarEndermite.register();
            // Mule and SkeletonHorse are registered here in the unique block, apart from Donkey
            // and Horse, which were registered earlier.
            FamiliarMule.register();
            // SkeletonHorse is registered before SkeletonHorseman, which comes later in the mythic
            // block.
            FamiliarSkeletonHorse.register();
            // TraderLlama is registered after Llama, which was registered in the third block.
            FamiliarTraderLlama.register();
            // Vex follows the same static, no-argument register pattern as the other calls.
            FamiliarVex.register();
            // This is the last unique call. An exception from any unique call skips the whole
            // mythic block that follows.
            FamiliarZoglin.register();

            // Mythic tier familiars
            FamiliarChickenJockey.register();
            // The mythic calls run after every other group, so by this point all familiars in the
            // earlier blocks have already been registered.
            FamiliarHoglinJockey.register();
            // RavagerJockey is registered after Ravager, which was registered in the third block.
            FamiliarRavagerJockey.register();
            // SkeletonHorseman comes after SkeletonHorse, which was registered in the unique
            // block.
            FamiliarSkeletonHorseman.register();
            // SpiderJockey is registered after Spider, which was registered in the second block.
            FamiliarSpiderJockey.register();
            // This is the final register call. Reaching it without an exception means every class
            // from the batch list has had its register method run.
            FamiliarStriderJockey.register();
        } catch (Exception e) {
            // Only Exception subclasses are caught, so an Error still propagates out of setup. The
            // logger is given a fixed key along with the message and the exception, and its name
            // indicates that repeated failures under the same key are reported once.
            FamiliarsModLogger.logErrorOnce("familiar.individual.registration.failed",
                    "Error during individual familiar registration", e);
        }
    }
}
