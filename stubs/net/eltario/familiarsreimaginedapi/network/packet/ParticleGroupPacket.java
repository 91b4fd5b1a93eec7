// Stand-in for the familiars API (the mod that loads this one): sends a particle group to clients; the client keeps the groups it shows (a group with lifetime 0, or a removal id, takes a group away) and spawns the members into the client level.
package net.eltario.familiarsreimaginedapi.network.packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.eltario.familiarsreimaginedapi.particle.array.CustomParticleGroup;

public class ParticleGroupPacket {
    /** Groups the client shows now, by id. */
    private static final Map<UUID, CustomParticleGroup> CLIENT_GROUPS = Collections.synchronizedMap(new LinkedHashMap<>());

    private final CustomParticleGroup group;
    private final UUID removeGroupId;

    public ParticleGroupPacket(CustomParticleGroup group) {
        this(group, null);
    }

    /** With a removal id, the client drops that group instead of adding this one. */
    public ParticleGroupPacket(CustomParticleGroup group, UUID removeGroupId) {
        this.group = group;
        this.removeGroupId = removeGroupId;
    }

    public static List<CustomParticleGroup> getClientGroups() {
        synchronized (CLIENT_GROUPS) {
            return new ArrayList<>(CLIENT_GROUPS.values());
        }
    }

    public static void encode(ParticleGroupPacket msg, FriendlyByteBuf buf) {
        writeUuid(buf, msg.group.getGroupId());
        buf.writeInt(msg.removeGroupId != null ? 1 : 0);
        if (msg.removeGroupId != null) writeUuid(buf, msg.removeGroupId);
        ResourceLocation type = msg.group.getParticle() == null ? null
                : ForgeRegistries.PARTICLE_TYPES.getKey(msg.group.getParticle().m_6012_());
        writeString(buf, type == null ? "" : type.toString());
        writeVec(buf, msg.group.getOrigin());
        buf.writeInt(msg.group.getLifetime());
        List<CustomParticleGroup.CustomParticleGroupMember> members = msg.group.getParticles();
        buf.writeInt(members.size());
        for (CustomParticleGroup.CustomParticleGroupMember m : members) {
            writeVec(buf, m.getOffset());
            writeVec(buf, m.getVelocity());
            buf.writeInt(m.getLifetime());
            buf.writeFloat(m.getSize());
            buf.writeInt(m.getColor());
            buf.writeInt(m.getBloomTicks());
            buf.writeInt(m.getHoldTicks());
            buf.writeInt(m.getFadeTicks());
            buf.writeDouble(m.getDriftX());
            buf.writeDouble(m.getDriftY());
            buf.writeDouble(m.getDriftZ());
            buf.writeFloat(m.getBloomVelocityDecay());
            buf.writeFloat(m.getDriftAirDrag());
            buf.writeInt(m.getFadeOut());
            buf.writeFloat(m.getGravity());
        }
    }

    public static ParticleGroupPacket decode(FriendlyByteBuf buf) {
        UUID groupId = readUuid(buf);
        UUID removeId = buf.readInt() != 0 ? readUuid(buf) : null;
        String typeName = readString(buf);
        ParticleOptions particle = null;
        if (!typeName.isEmpty()) {
            ParticleType<?> type = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation(typeName));
            if (type instanceof ParticleOptions options) particle = options;
        }
        CustomParticleGroup group = new CustomParticleGroup(groupId, particle, readVec(buf));
        group.setLifetime(buf.readInt());
        int count = buf.readInt();
        for (int i = 0; i < count; i++) {
            CustomParticleGroup.CustomParticleGroupMember m = group.addParticleWithProperties(readVec(buf));
            m.setVelocity(readVec(buf));
            m.setLifetime(buf.readInt());
            m.setSize(buf.readFloat());
            m.setColor(buf.readInt());
            int bloom = buf.readInt();
            int hold = buf.readInt();
            int fade = buf.readInt();
            m.setPhaseDurations(bloom, hold, fade);
            m.setDriftPhysics(buf.readDouble(), buf.readDouble(), buf.readDouble());
            m.setBloomVelocityDecay(buf.readFloat());
            m.setDriftAirDrag(buf.readFloat());
            m.setFadeOut(buf.readInt());
            m.setGravity(buf.readFloat());
        }
        return new ParticleGroupPacket(group, removeId);
    }

    public static void handle(ParticleGroupPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (msg.removeGroupId != null) {
                CLIENT_GROUPS.remove(msg.removeGroupId);
                return;
            }
            if (msg.group.getLifetime() <= 0) {
                CLIENT_GROUPS.remove(msg.group.getGroupId());
                return;
            }
            CLIENT_GROUPS.put(msg.group.getGroupId(), msg.group);
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            if (level != null && msg.group.getParticle() != null) {
                Vec3 origin = msg.group.getOrigin();
                for (CustomParticleGroup.CustomParticleGroupMember m : msg.group.getParticles()) {
                    Vec3 v = m.getVelocity();
                    level.m_7106_(msg.group.getParticle(), origin.f_82479_ + m.getOffset().f_82479_, origin.f_82480_ + m.getOffset().f_82480_,
                            origin.f_82481_ + m.getOffset().f_82481_, v.f_82479_, v.f_82480_, v.f_82481_);
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }

    private static void writeVec(FriendlyByteBuf buf, Vec3 v) {
        buf.writeDouble(v.f_82479_);
        buf.writeDouble(v.f_82480_);
        buf.writeDouble(v.f_82481_);
    }

    private static Vec3 readVec(FriendlyByteBuf buf) {
        return new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    private static void writeUuid(FriendlyByteBuf buf, UUID id) {
        long hi = id.getMostSignificantBits();
        long lo = id.getLeastSignificantBits();
        buf.writeInt((int) (hi >>> 32));
        buf.writeInt((int) hi);
        buf.writeInt((int) (lo >>> 32));
        buf.writeInt((int) lo);
    }

    private static UUID readUuid(FriendlyByteBuf buf) {
        long hi = ((long) buf.readInt() << 32) | (buf.readInt() & 0xFFFFFFFFL);
        long lo = ((long) buf.readInt() << 32) | (buf.readInt() & 0xFFFFFFFFL);
        return new UUID(hi, lo);
    }

    private static void writeString(FriendlyByteBuf buf, String s) {
        buf.writeInt(s.length());
        for (int i = 0; i < s.length(); i++) buf.writeInt(s.charAt(i));
    }

    private static String readString(FriendlyByteBuf buf) {
        int length = buf.readInt();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append((char) buf.readInt());
        return sb.toString();
    }
}
