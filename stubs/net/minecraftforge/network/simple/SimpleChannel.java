// Stand-in for Forge (net.minecraftforge.network.simple): a message channel delivering in this JVM, through encode, a real buffer and decode.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Both ends of the channel live in this JVM: the server end is the current server, the client end
 * is the one client ({@code Minecraft.m_91087_()}), whose local player is the only player with a
 * client. A message to the server is handled with that player as sender; a message to a player is
 * handled by the client only if that player is the client's local player.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Integer, Entry<?>> byIndex = new LinkedHashMap<>();
    private final Map<Class<?>, Entry<?>> byClass = new LinkedHashMap<>();
    private final List<Throwable> failures = new ArrayList<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }

    public synchronized <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer,
            Optional<NetworkDirection> networkDirection) {
        if (index < 0 || index > 255) {
            throw new IllegalArgumentException("Message index " + index + " out of range on channel " + name);
        }
        if (byIndex.containsKey(index)) {
            throw new IllegalArgumentException("Message index " + index + " already used on channel " + name);
        }
        if (byClass.containsKey(messageType)) {
            throw new IllegalArgumentException("Message " + messageType.getName() + " already registered on channel " + name);
        }
        Entry<MSG> e = new Entry<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byIndex.put(index, e);
        byClass.put(messageType, e);
    }

    /** From the client: handled on the server with the client's player as sender. */
    public <MSG> void sendToServer(MSG message) {
        ServerPlayer sender = serverPlayerOf(localPlayer());
        if (sender == null) {
            throw new IllegalStateException("sendToServer on " + name + ": no client player connected to a server");
        }
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        if (target.getDirection() == NetworkDirection.PLAY_TO_SERVER) {
            sendToServer(message);
            return;
        }
        for (ServerPlayer p : target.recipients()) {
            sendToPlayer(message, p);
        }
    }

    /** To the player on the other end of {@code manager}, in {@code direction}. */
    public <MSG> void sendTo(MSG message, Connection manager, NetworkDirection direction) {
        ServerPlayer player = manager.m_129538_() instanceof net.minecraft.server.network.ServerGamePacketListenerImpl l ? l.f_9743_ : null;
        if (direction == NetworkDirection.PLAY_TO_SERVER) {
            deliver(message, direction, player != null ? player : serverPlayerOf(localPlayer()));
        } else if (player != null) {
            sendToPlayer(message, player);
        }
    }

    private <MSG> void sendToPlayer(MSG message, ServerPlayer player) {
        Player local = localPlayer();
        if (player == null || local == null || !player.m_142081_().equals(local.m_142081_())) {
            // That player has no client in this JVM; the message is encoded but goes nowhere.
            encode(message);
            return;
        }
        deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
    }

    @SuppressWarnings("unchecked")
    private <MSG> FriendlyByteBuf encode(MSG message) {
        Entry<MSG> e;
        synchronized (this) {
            e = (Entry<MSG>) byClass.get(message.getClass());
        }
        if (e == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.unwrap().writeByte(e.index);
        e.encoder.accept(message, buf);
        return buf;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <MSG> void deliver(MSG message, NetworkDirection direction, ServerPlayer sender) {
        FriendlyByteBuf buf = encode(message);
        // From here on this is the receiving side: it only has the bytes.
        int index = buf.unwrap().readUnsignedByte();
        Entry e;
        synchronized (this) {
            e = byIndex.get(index);
        }
        if (e.direction.isPresent() && e.direction.get() != direction) {
            // Registered for the other direction: refused.
            return;
        }
        Object decoded = e.decoder.apply(buf);
        String type = e.type.getName();
        NetworkEvent.Context ctx = new NetworkEvent.Context(direction, sender, ex -> failed(type, ex));
        try {
            // This runs the handler at once on the sender's thread, whereas Forge runs it on the
            // receiving side's network thread after the bytes arrive.
            e.handler.accept(decoded, (Supplier<NetworkEvent.Context>) () -> ctx);
        } catch (RuntimeException | LinkageError ex) {
            // The other end is a separate game in Forge: its failure does not unwind the sender.
            failed(type, ex);
        }
    }

    private void failed(String type, Throwable ex) {
        synchronized (failures) {
            failures.add(ex);
        }
        System.err.println("[" + name + "] handler of " + type + " failed:");
        ex.printStackTrace();
    }

    private static Player localPlayer() {
        Minecraft mc = Minecraft.m_91087_();
        return mc == null ? null : mc.f_91074_;
    }

    /** The server's player for the client's player (in one JVM this may be the very same object). */
    private static ServerPlayer serverPlayerOf(Player local) {
        if (local instanceof ServerPlayer sp) {
            return sp;
        }
        if (local == null) {
            return null;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return null;
        }
        UUID id = local.m_142081_();
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_142081_().equals(id)) {
                return p;
            }
        }
        return null;
    }

    public ResourceLocation getName() {
        return name;
    }

    /** Host use: the registered message classes, by index order of registration. */
    public synchronized List<Class<?>> messageTypes() {
        List<Class<?>> out = new ArrayList<>();
        for (Entry<?> e : byIndex.values()) {
            out.add(e.type);
        }
        return out;
    }

    /** Host use: exceptions thrown by handlers on the receiving side. */
    public List<Throwable> failures() {
        synchronized (failures) {
            return Collections.unmodifiableList(new ArrayList<>(failures));
        }
    }

    private static final class Entry<MSG> {
        final int index;
        final Class<MSG> type;
        final BiConsumer<MSG, FriendlyByteBuf> encoder;
        final Function<FriendlyByteBuf, MSG> decoder;
        final BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler;
        final Optional<NetworkDirection> direction;

        Entry(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, MSG> decoder,
                BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
            this.index = index;
            this.type = type;
            this.encoder = encoder;
            this.decoder = decoder;
            this.handler = handler;
            this.direction = direction;
        }
    }
}
