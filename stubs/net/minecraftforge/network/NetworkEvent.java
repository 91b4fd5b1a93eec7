// Stand-in for Forge (net.minecraftforge.network): the context a message handler gets.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    /** Where a message came from: its direction and, for messages to the server, the sending player. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private final Consumer<Throwable> failed;

        /** {@code failed} hears of work that throws after it was queued for the client. */
        public Context(NetworkDirection direction, ServerPlayer sender, Consumer<Throwable> failed) {
            this.direction = direction;
            this.sender = sender;
            this.failed = failed;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The player who sent a message to the server; null for a message to the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        /**
         * Runs the work on the receiving side's game thread: for a message to the client, at the
         * client's next tick; for a message to the server, now (the server's thread is this one).
         */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            if (direction != NetworkDirection.PLAY_TO_CLIENT) {
                runnable.run();
                return CompletableFuture.completedFuture(null);
            }
            CompletableFuture<Void> done = new CompletableFuture<>();
            Minecraft.m_91087_().m_6937_(() -> {
                try {
                    runnable.run();
                    done.complete(null);
                } catch (RuntimeException | LinkageError e) {
                    failed.accept(e);
                    done.completeExceptionally(e);
                }
            });
            return done;
        }

        /** Nothing here waits on the flag: the message is done with once its handler returns. */
        public void setPacketHandled(boolean packetHandled) {
        }
    }
}
