/*
 * Boots the mod through the test launcher and checks what Forge-style loading left behind. The
 * first test compares the launcher's subscriber list with every loaded class annotated as an event
 * subscriber for this mod id, in the same order. The second test checks several things: the
 * registries, the order of the network channel's messages, the familiar batch and its entries in
 * FamiliarRegistryAPI, and client-side registrations. These are renderers, particle providers,
 * menu screens and effect sprites. Each test calls Launcher.boot() for itself.
 */
package net.eltario.familiarsminecraftpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import launcher.Launcher;
import net.eltario.familiarsminecraftpack.data.MuleDataHandler;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarCatRenderer;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarCat;
import net.eltario.familiarsminecraftpack.network.ModNetworking;
import net.eltario.familiarsminecraftpack.network.ability.hotkey.LeapSyncPacket;
import net.eltario.familiarsminecraftpack.network.quest.FamiliarMuleUnlockParticlePacket;
import net.eltario.familiarsminecraftpack.particle.ModParticles;
import net.eltario.familiarsminecraftpack.screen.ModMenuTypes;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarBatchRegistry;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarDataHandlerRegistry;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The launcher starts the mod as Forge does. */
class StartTest {
    /**
     * The id used to find the loaded mod and to filter subscribers and API data. It is also the
     * namespace of every registry name checked below.
     */
    private static final String MOD_ID = "familiarsminecraftpack";

    @Test
    void launcherRegistersEverySubscriberOfTheMod() throws Exception {
        Launcher launcher = Launcher.boot();
        Launcher.LoadedMod mod = launcher.mod(MOD_ID);

        // Keeps, in the order of mod.classes, the classes whose EventBusSubscriber annotation
        // names this mod id. Subscribers declared for other mod ids are left out.
        List<Class<?>> inBuild = mod.classes.stream()
                .filter(type -> {
                    Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                    return subscriber != null && subscriber.modid().equals(MOD_ID);
                }).toList();
        // Two empty lists are equal, so without this check the test would pass when no class
        // carries the annotation.
        assertFalse(inBuild.isEmpty());
        // This is list equality, so the launcher must register each subscriber once, in the same
        // order as mod.classes. A duplicate or a reordering fails.
        assertEquals(inBuild, mod.subscribers);
    }

    @Test
    void registriesChannelFamiliarsAndClientAreFilled() throws Exception {
        Launcher.LoadedMod mod = Launcher.boot().mod(MOD_ID);

        // Deferred registers filled under the mod's ids.
        assertSame(ModEntityTypes.FAMILIAR_CAT_ENTITY.get(),
                ForgeRegistries.ENTITIES.getValue(new ResourceLocation(MOD_ID, "familiar_cat_entity")));
        // assertSame rather than assertEquals: the registry must hold the very object the deferred
        // register hands out, not just an equal one.
        assertSame(FamiliarCat.FELINE_GRACE.get(), ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(MOD_ID, "feline_grace")));
        // Particle and menu types are checked by value only, so their registry names are not
        // tested here.
        assertTrue(ForgeRegistries.PARTICLE_TYPES.containsValue(ModParticles.CUSTOM_WEATHER_END_ROD.get()));
        assertTrue(ForgeRegistries.CONTAINERS.containsValue(ModMenuTypes.FAMILIAR_MULE_INVENTORY_MENU.get()));

        // The channel holds the ten messages, in the order both sides number them.
        List<Class<?>> messages = ModNetworking.INSTANCE.messageTypes();
        // Only the ends are pinned: LeapSyncPacket at index 0 and FamiliarMuleUnlockParticlePacket
        // at index 9. The eight in between are covered only by the count of ten.
        assertEquals(10, messages.size());
        assertEquals(LeapSyncPacket.class, messages.get(0));
        assertEquals(FamiliarMuleUnlockParticlePacket.class, messages.get(9));

        // Every familiar class of the rarity tiers (the classic ones stay out) is in the batch, and each one reached the API with its entity type.
        Set<Class<?>> familiarClasses = mod.classes.stream()
                .filter(type -> type.getName().startsWith("net.eltario.familiarsminecraftpack.familiars.database.")
                        && !type.getPackageName().endsWith(".classic") && hasStaticRegister(type))
                .collect(Collectors.toSet());
        // The batch is narrowed to this mod's package before comparing. familiarClasses was chosen
        // by three tests: its package, not being in a .classic package, and declaring a static
        // no-argument register method.
        Set<Class<?>> batch = FamiliarBatchRegistry.getRegisteredClasses().stream()
                .filter(type -> type.getName().startsWith("net.eltario.familiarsminecraftpack."))
                .collect(Collectors.toSet());
        // The comparison is between sets, so order and repeats in the batch don't matter. A
        // familiar class missing from the batch fails, and so does a batch entry without a static
        // register.
        assertEquals(familiarClasses, batch);
        // API entries are matched to the mod by getModId(), not by the package of any class.
        List<FamiliarRegistryAPI.FamiliarData> familiars = FamiliarRegistryAPI.getAllFamiliars().stream()
                .filter(data -> data.getModId().equals(MOD_ID)).toList();
        // Only counts are compared. For example, with 12 batched classes this mod must have 12 API
        // entries.
        assertEquals(batch.size(), familiars.size());
        for (FamiliarRegistryAPI.FamiliarData data : familiars) {
            EntityType<?> type = data.getEntityType();
            // The familiar's id is the failure message, so a missing entity type points at the
            // familiar concerned.
            assertNotNull(type, data.getId().toString());
            assertTrue(EntityRenderers.hasProvider(type), "no renderer for " + data.getId());
        }

        // Common setup: the mule's data handler. Client setup: renderers, particle providers, screen, sprites.
        assertInstanceOf(MuleDataHandler.class,
                FamiliarDataHandlerRegistry.getHandlers().get(new ResourceLocation(MOD_ID, "mule_data")));
        // EntityRenderers.create must build a FamiliarCatRenderer for the cat type, which means
        // the client setup really ran.
        assertInstanceOf(FamiliarCatRenderer.class, EntityRenderers.create(ModEntityTypes.FAMILIAR_CAT_ENTITY.get()));
        // The particle type needs a client-side provider in the particle engine, not only a
        // registry entry.
        assertTrue(Minecraft.m_91087_().f_91061_.hasProvider(ModParticles.CUSTOM_WEATHER_END_ROD.get()));
        assertTrue(MenuScreens.hasScreen(ModMenuTypes.FAMILIAR_MULE_INVENTORY_MENU.get()));
        // The effect atlas is looked up by its atlas path. The sprites checked below are named
        // mob_effect/ followed by the effect key's m_135815_() value, in the mod's namespace.
        TextureAtlas effects = Minecraft.m_91087_().atlas(new ResourceLocation("textures/atlas/mob_effects.png"));
        // An effect's icon is found by its registry name, so every effect of the mod needs its sprite.
        for (ResourceLocation effect : ForgeRegistries.MOB_EFFECTS.getKeys()) {
            // Keys whose m_135827_() differs from MOD_ID are skipped, so effects of other
            // namespaces need no sprite here.
            if (effect.m_135827_().equals(MOD_ID)) {
                assertTrue(effects.hasSprite(new ResourceLocation(MOD_ID, "mob_effect/" + effect.m_135815_())), "no sprite for " + effect);
            }
        }
    }

    /**
     * Returns true only when the class itself declares a parameterless method named register and
     * that method is static. getDeclaredMethod does not look at inherited methods.
     */
    private static boolean hasStaticRegister(Class<?> type) {
        try {
            Method register = type.getDeclaredMethod("register");
            return Modifier.isStatic(register.getModifiers());
        } catch (NoSuchMethodException | NoClassDefFoundError e) {
            return false;
        }
    }
}
