// Stand-in for Minecraft's client (net.minecraft.client.multiplayer): in one JVM the client level is a client-side view of the server level the host started with; blocks, entities, time and weather are read from (and block/entity changes written to) that level, particles go to the client's particle engine.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final ServerLevel serverLevel;

    /** A client view over the server level (isClientSide is true for it). */
    public ClientLevel(ServerLevel serverLevel) {
        super(true, serverLevel.m_46472_());
        this.serverLevel = serverLevel;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return serverLevel.m_8055_(pos);
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // Writes land in the server level itself; in Minecraft a client level holds its own copy,
        // so its block changes never reach the server.
        return serverLevel.m_7731_(pos, state, flags);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return serverLevel.m_7702_(pos);
    }

    @Override
    public long m_46467_() {
        return serverLevel.m_46467_();
    }

    @Override
    public boolean m_46471_() {
        return serverLevel.m_46471_();
    }

    @Override
    public boolean m_46470_() {
        return serverLevel.m_46470_();
    }

    @Override
    public Difficulty m_46791_() {
        return serverLevel.m_46791_();
    }

    @Override
    public boolean m_7967_(Entity entity) {
        return serverLevel.m_7967_(entity);
    }

    @Override
    public List<Entity> allEntities() {
        return serverLevel.allEntities();
    }

    @Override
    public Entity entityByUuid(UUID id) {
        return serverLevel.entityByUuid(id);
    }

    @Override
    public List<? extends Player> m_6907_() {
        return serverLevel.m_6907_();
    }

    /** addParticle: kept in this level's record and handed to the client's particle engine, which makes the particle when the type has a provider. */
    @Override
    public void m_7106_(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        super.m_7106_(options, x, y, z, xSpeed, ySpeed, zSpeed);
        Minecraft.m_91087_().f_91061_.addParticleRequest(options, x, y, z, xSpeed, ySpeed, zSpeed);
    }
}
