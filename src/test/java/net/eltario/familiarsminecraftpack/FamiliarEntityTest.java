/*
 * Checks the wolf familiar in the booted game shared by all tests. Each test logs in its own
 * player at a separate x (2000 and 2100), unlocks and summons the wolf, advances server and client
 * with Game.tick, and then reads back the wolf's position, yaw, chosen animation or the sounds
 * played where it stands. Each test dismisses its wolf at the end, because the level and the
 * registries outlive the test.
 */
package net.eltario.familiarsminecraftpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.FamiliarWolfRenderer;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarWolfEntity;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib3.core.controller.AnimationController;

/** A summoned familiar follows its owner at its offsets, with its sounds and animation. */
class FamiliarEntityTest {
    private static final ResourceLocation WOLF = new ResourceLocation("familiarsminecraftpack", "familiar_wolf");

    /**
     * Unlocks before summoning. assertInstanceOf fails on a null or wrongly typed result, so a
     * broken summon stops the test here rather than at a later null access.
     */
    private static FamiliarWolfEntity summonWolf(ServerPlayer player) {
        FamiliarRegistryAPI.unlockFamiliar(player.m_142081_(), WOLF);
        return assertInstanceOf(FamiliarWolfEntity.class, FamiliarSummonHandler.summonFamiliar(player, WOLF));
    }

    @Test
    void summonedFamiliarFollowsItsOwnerAtItsOffsetsWithItsIdleAnimation() {
        ServerPlayer player = Game.newPlayer("familiar-follow");
        player.m_6034_(2000, 64, 0);
        FamiliarWolfEntity wolf = summonWolf(player);

        // The owner walks off facing +z (yaw 0): the wolf's offsets (-1 to the side, 1.3 up,
        // 1.3 behind) put it at x + 1, y + 1.3, z - 1.3.
        player.m_6034_(2010, 70, 5);
        player.m_146922_(0.0F);
        Game.tick(1);
        // Worked from the offsets above: 2010 + 1 = 2011, 70 + 1.3 = 71.3 and 5 - 1.3 = 3.7. One
        // tick is enough for the wolf to take up the new spot.
        assertVec(new Vec3(2011, 71.3, 3.7), wolf.m_20182_());
        // Facing -x (yaw 90) the same offsets turn with the owner.
        player.m_146922_(90.0F);
        Game.tick(1);
        // Behind an owner facing -x lies +x, so 2010 + 1.3 = 2011.3. The side offset now runs
        // along z, so 5 + 1 = 6. The height stays at 71.3.
        assertVec(new Vec3(2011.3, 71.3, 6), wolf.m_20182_());
        assertEquals(90.0F, wolf.m_146908_());

        // A frame of its renderer runs its controller, which chose the wolf's idle animation.
        FamiliarWolfRenderer renderer = assertInstanceOf(FamiliarWolfRenderer.class,
                EntityRenderers.create(ModEntityTypes.FAMILIAR_WOLF_ENTITY.get()));
        renderer.render(wolf, 0.0F, 0.0F, new PoseStack(), new MultiBufferSource.Recorder(), 0xF000F0);
        // Finds the wolf's animation data by the value m_142049_ gives, then takes the controller
        // registered under the name "controller".
        AnimationController<?> controller = wolf.getFactory().getOrCreateAnimationData(wolf.m_142049_())
                .getAnimationControllers().get("controller");
        assertEquals("familiar_wolf_idle.animation", controller.getCurrentAnimationName());

        FamiliarSummonHandler.dismissFamiliar(player);
    }

    @Test
    void familiarPlaysItsOwnHurtAndAmbientSounds() {
        ServerPlayer player = Game.newPlayer("familiar-sounds");
        player.m_6034_(2100, 64, 0);
        FamiliarWolfEntity wolf = summonWolf(player);
        Game.tick(1);
        Level level = wolf.f_19853_;
        // The level's sound log also holds everything played earlier, so only entries past this
        // count are examined.
        int before = level.playedSounds().size();

        wolf.m_6469_(DamageSource.m_19344_(player), 5.0F);
        // Ticking a full ambient interval lets the ambient sound asserted below fall due, on top
        // of the hurt sound from the hit.
        Game.tick(BaseFamiliarEntity.AMBIENT_SOUND_INTERVAL);
        // Keeps only sounds that wolf.m_20275_ puts under 0.01 from the wolf, measured at its
        // position when this check runs, so sounds at the player or elsewhere are dropped.
        List<SoundEvent> atWolf = level.playedSounds().subList(before, level.playedSounds().size()).stream()
                .filter(s -> wolf.m_20275_(s.x(), s.y(), s.z()) < 0.01).map(Level.Sound::sound).toList();
        // Only presence is checked, not order or count, so extra sounds at the wolf still pass.
        assertTrue(atWolf.contains(SoundEvents.f_12621_));
        assertTrue(atWolf.contains(SoundEvents.f_12617_));
        FamiliarSummonHandler.dismissFamiliar(player);
    }

    private static void assertVec(Vec3 expected, Vec3 actual) {
        // Compares each axis within 1.0E-6 and labels it, so a failure names the axis and
        // floating-point sums such as 5 - 1.3 don't trip an exact match.
        assertEquals(expected.f_82479_, actual.f_82479_, 1.0E-6, "x");
        assertEquals(expected.f_82480_, actual.f_82480_, 1.0E-6, "y");
        assertEquals(expected.f_82481_, actual.f_82481_, 1.0E-6, "z");
    }
}
