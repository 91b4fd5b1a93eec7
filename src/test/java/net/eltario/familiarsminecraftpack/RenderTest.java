/*
 * Renders the mod's familiars, particles and the mule screen in the running game and checks what
 * each drew. Entity renderers come from EntityRenderers.create and are driven by one call per
 * frame into a recording buffer source. The tests then ask which render types the frame requested,
 * and which texture, model, animation and layers the renderer used last. Texture choice depends on
 * the owner, the unlock, the chosen skin and admin mode, which are held outside the test's
 * objects. The enderman test therefore resets admin mode and the skin choice in a finally block.
 * The particle and screen test reads what the client's particle engine and font recorded.
 */
package net.eltario.familiarsminecraftpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.blaze3d.vertex.PoseStack;

import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.client.render.ability.LavaSlimeMinionEntityRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarEndermanRenderer;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.classic.NaviRenderer;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.LavaSlimeMinionEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarEndermanEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.classic.NaviEntity;
import net.eltario.familiarsminecraftpack.particle.BoneParticle;
import net.eltario.familiarsminecraftpack.particle.GroundChipParticle;
import net.eltario.familiarsminecraftpack.particle.GunpowderParticle;
import net.eltario.familiarsminecraftpack.particle.ModParticles;
import net.eltario.familiarsminecraftpack.particle.SanctuaryBarrierParticle;
import net.eltario.familiarsminecraftpack.particle.test.CustomWeatherEndRodParticle;
import net.eltario.familiarsminecraftpack.screen.familiarmulemenu.FamiliarMuleInventoryMenu;
import net.eltario.familiarsminecraftpack.screen.familiarmulemenu.FamiliarMuleInventoryScreen;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.LavaSlimeModel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ContainerLevelAccess;
import org.junit.jupiter.api.Test;

/**
 * A familiar renderer picks its texture from the owner's state and renders through its model
 * and layers; the mod's particles and the mule screen render.
 */
class RenderTest {
    private static final String MOD_ID = "familiarsminecraftpack";
    private static final ResourceLocation ENDERMAN = new ResourceLocation(MOD_ID, "familiar_enderman");
    /**
     * The locked texture is in the API's namespace, not the mod's; both the enderman and Navi
     * tests expect it for unowned or locked familiars.
     */
    private static final ResourceLocation LOCKED = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    private static final ResourceLocation DEFAULT = new ResourceLocation(MOD_ID, "textures/entity/familiars/familiar_enderman.png");
    /**
     * The eyes layer's texture. Whether its render type shows up in a frame tells whether that
     * layer drew.
     */
    private static final ResourceLocation EYES = new ResourceLocation(MOD_ID, "textures/entity/familiars/familiar_enderman/enderman_eyes.png");

    @Test
    void familiarRendererChoosesLockedSkinOrDefaultTextureAndRunsModelAndLayers() {
        Game.launcher();
        // assertInstanceOf both checks the class and returns the renderer typed, which makes its
        // getLast getters reachable.
        FamiliarEndermanRenderer renderer = assertInstanceOf(FamiliarEndermanRenderer.class,
                EntityRenderers.create(ModEntityTypes.FAMILIAR_ENDERMAN_ENTITY.get()));
        FamiliarEndermanEntity enderman = ModEntityTypes.FAMILIAR_ENDERMAN_ENTITY.get().m_20615_(Game.level());
        // Name-derived UUIDs come out the same on every run, so these ids are fixed.
        UUID owner = UUID.nameUUIDFromBytes("RenderOwner".getBytes());
        UUID stranger = UUID.nameUUIDFromBytes("RenderStranger".getBytes());

        // No owner: locked, and the eyes layer runs but draws nothing.
        MultiBufferSource.Recorder frame = render(renderer, enderman);
        assertEquals(LOCKED, renderer.getLastTextureLocation());
        assertTrue(frame.wasRequested(RenderType.m_110458_(LOCKED)));
        assertEquals(new ResourceLocation(MOD_ID, "geo/familiars/familiar_enderman.geo.json"), renderer.getLastModelLocation());
        assertEquals(new ResourceLocation(MOD_ID, "animations/familiars/familiar_enderman_idle.animation.json"),
                renderer.getLastAnimationFileLocation());
        // One layer ran, the eyes, yet with the locked texture its render type was not requested.
        assertEquals(1, renderer.getLastLayersRun().size());
        assertFalse(frame.wasRequested(RenderType.m_110488_(EYES)));

        // An owner who has not unlocked the enderman still sees it locked.
        enderman.setFamOwnerUUID(owner);
        // An owner alone is not enough: the texture stays locked until that owner unlocks the
        // enderman.
        render(renderer, enderman);
        assertEquals(LOCKED, renderer.getLastTextureLocation());

        // Unlocked without a skin: the default texture, with the eyes drawn over the same model.
        FamiliarUnlockManager.getInstance().unlockFamiliar(owner, ENDERMAN);
        frame = render(renderer, enderman);
        assertEquals(DEFAULT, renderer.getLastTextureLocation());
        assertTrue(frame.wasRequested(RenderType.m_110458_(DEFAULT)) && frame.wasRequested(RenderType.m_110488_(EYES)));
        // The model itself was drawn, not only the layer.
        assertTrue(renderer.wasModelRendered());

        // The skin the owner chose.
        ResourceLocation skin = new ResourceLocation(MOD_ID, "textures/entity/familiars/familiar_enderman_void.png");
        // addSkin returns the index that setCurrentSkin takes to pick this skin for the owner.
        FamiliarRegistryAPI.setCurrentSkin(owner, ENDERMAN, FamiliarRegistryAPI.addSkin(ENDERMAN, skin));
        frame = render(renderer, enderman);
        assertEquals(skin, renderer.getLastTextureLocation());
        assertTrue(frame.wasRequested(RenderType.m_110458_(skin)));

        // Admin mode skips the unlock: a stranger's enderman shows the default (or the chosen skin).
        enderman.setFamOwnerUUID(stranger);
        FamiliarAdminMode.setAdminMode(true);
        try {
            render(renderer, enderman);
            // The stranger has neither unlock nor skin, yet admin mode gives the default texture.
            assertEquals(DEFAULT, renderer.getLastTextureLocation());
            enderman.setFamOwnerUUID(owner);
            // Locks the owner's enderman again, so the skin seen next comes from admin mode plus
            // the owner's choice rather than from an unlock.
            FamiliarUnlockManager.getInstance().lockFamiliar(owner, ENDERMAN);
            render(renderer, enderman);
            assertEquals(skin, renderer.getLastTextureLocation());
        } finally {
            // Runs even if an assertion fails: admin mode goes off and the owner's skin index goes
            // back to -1. The owner's enderman is left locked from the block above.
            FamiliarAdminMode.setAdminMode(false);
            FamiliarRegistryAPI.setCurrentSkin(owner, ENDERMAN, -1);
        }
    }

    @Test
    void modParticlesAndTheMuleScreenRender() {
        Game.launcher();
        Minecraft mc = Minecraft.m_91087_();
        ParticleEngine engine = mc.f_91061_;

        // Each particle type of the mod, sent by the server next to the client's player, makes its own
        // particle through its provider on the client, and it is drawn as one quad.
        List<SimpleParticleType> types = List.of(ModParticles.BONE.get(), ModParticles.GUNPOWDER.get(),
                ModParticles.GROUND_CHIP.get(), ModParticles.SANCTUARY_BARRIER.get(), ModParticles.CUSTOM_WEATHER_END_ROD.get());
        // Snapshot of the particles already live, so only the ones made here are compared.
        Set<Particle> before = new HashSet<>(engine.particles());
        for (SimpleParticleType type : types) {
            // One particle of each type at the client player's position, one block up, count 1,
            // with zero spread and speed.
            Game.level().m_8767_(type, mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_() + 1.0, mc.f_91074_.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
        }
        // A single client tick turns the server's sends into particles.
        mc.tick();
        // Filtering against the snapshot keeps the engine's order, which the next assertion relies
        // on to pair each type with its class in the order sent.
        List<Particle> made = engine.particles().stream().filter(particle -> !before.contains(particle)).toList();
        assertEquals(List.of(BoneParticle.class, GunpowderParticle.class, GroundChipParticle.class,
                SanctuaryBarrierParticle.class, CustomWeatherEndRodParticle.class),
                made.stream().map(Object::getClass).toList());
        MultiBufferSource.CountingVertexConsumer drawn = new MultiBufferSource.CountingVertexConsumer();
        made.forEach(particle -> particle.m_5744_(drawn, mc.camera(), 1.0F));
        // One quad has 4 vertices, so 5 types give 20.
        assertEquals(4 * types.size(), drawn.vertices());

        // The mule screen draws its 174x164 panel in the middle of the window, then its two labels.
        ServerPlayer viewer = Game.newPlayer("RenderMuleViewer");
        // A 15-slot container backs the menu opened for the viewer.
        FamiliarMuleInventoryMenu menu = new FamiliarMuleInventoryMenu(7, viewer.m_150109_(), new SimpleContainer(15),
                ContainerLevelAccess.f_39287_, null);
        // Going through MenuScreens means the screen comes from what is registered for the menu's
        // type; the next line checks that it is the mule screen.
        Screen screen = MenuScreens.open(menu, viewer.m_150109_(), new TextComponent("Pack Mule"));
        try {
            FamiliarMuleInventoryScreen mule = assertInstanceOf(FamiliarMuleInventoryScreen.class, screen);
            // Empties the font's record, so only this render's labels are read.
            mc.f_91062_.clearDrawn();
            mule.m_6305_(new PoseStack(), 0, 0, 1.0F);
            // Exactly one blit: the 174x164 panel centred in the window, taken from the texture's
            // corner at u 0, v 0.
            assertEquals(List.of(new GuiComponent.Blit(new ResourceLocation(MOD_ID, "textures/gui/familiar_mule_inventory.png"),
                    (Minecraft.GUI_WIDTH - 174) / 2, (Minecraft.GUI_HEIGHT - 164) / 2, 0, 0, 174, 164)), mule.blits());
            List<Font.Drawn> labels = mc.f_91062_.drawn();
            assertEquals("Pack Mule", labels.get(0).text());
            // The title is centred in the 174-wide panel: x is half of 174 minus the title's
            // width, measured from the panel's edge.
            assertEquals((174 - mc.f_91062_.m_92895_("Pack Mule")) / 2, labels.get(0).x(), 1e-6);
            // The second label sits at y 70 in panel coordinates.
            assertEquals(70.0F, labels.get(1).y());
        } finally {
            // Closes the screen and logs the viewer out even when an assertion fails.
            mc.m_91152_(null);
            Game.launcher().server.getPlayerList().logout(viewer);
        }
    }

    /** One frame through the game's untyped render entry point. */
    private static MultiBufferSource.Recorder render(FamiliarEndermanRenderer renderer, FamiliarEndermanEntity entity) {
        // A fresh recorder for each call, so wasRequested answers for this frame alone.
        MultiBufferSource.Recorder frame = MultiBufferSource.recorder();
        renderer.m_7392_(entity, 0.0F, 1.0F, new PoseStack(), frame, 0xF000F0);
        return frame;
    }

    /** A Navi nobody owns is drawn with the API's shared locked texture, as every other familiar is. */
    @Test
    void unownedNaviRendersWithTheSharedLockedTexture() {
        Game.launcher();
        NaviRenderer renderer = assertInstanceOf(NaviRenderer.class, EntityRenderers.create(ModEntityTypes.NAVI_ENTITY.get()));
        NaviEntity navi = ModEntityTypes.NAVI_ENTITY.get().m_20615_(Game.level());
        MultiBufferSource.Recorder frame = MultiBufferSource.recorder();
        renderer.m_7392_(navi, 0.0F, 1.0F, new PoseStack(), frame, 0xF000F0);
        // Same locked texture as the unowned enderman.
        assertEquals(LOCKED, renderer.getLastTextureLocation());
        assertTrue(frame.wasRequested(RenderType.m_110458_(LOCKED)));
    }

    /** A magma cube minion is drawn as a magma cube: its texture on the magma cube model, with no slime shell over it. */
    @Test
    void magmaCubeMinionRendersAsAMagmaCubeWithoutASlimeShell() {
        Game.launcher();
        ResourceLocation magma = new ResourceLocation("textures/entity/slime/magmacube.png");
        LavaSlimeMinionEntityRenderer renderer = assertInstanceOf(LavaSlimeMinionEntityRenderer.class,
                EntityRenderers.create(ModEntityTypes.LAVA_SLIME_MINION_ENTITY.get()));
        LavaSlimeMinionEntity minion = ModEntityTypes.LAVA_SLIME_MINION_ENTITY.get().m_20615_(Game.level());
        MultiBufferSource.Recorder frame = MultiBufferSource.recorder();
        renderer.m_7392_(minion, 0.0F, 1.0F, new PoseStack(), frame, 0xF000F0);
        // The model in use is vanilla's LavaSlimeModel.
        assertInstanceOf(LavaSlimeModel.class, renderer.m_7200_());
        // Only the m_110458_ render type is requested for the magma texture; no m_110473_ request
        // for it means no shell pass is drawn over the cube.
        assertTrue(frame.wasRequested(RenderType.m_110458_(magma)));
        assertFalse(frame.wasRequested(RenderType.m_110473_(magma)));
    }
}
