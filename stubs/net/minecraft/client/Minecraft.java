// Stand-in for Minecraft's client (net.minecraft.client): the one client of this JVM. Its level is a client view of the server level the host starts it with, and its player is that very server player; nothing is drawn.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    /** Gui size screens are laid out in (an 854x480 window at gui scale 2). */
    public static final int GUI_WIDTH = 427;
    /**
     * Fixed sizes, unlike the game, where the screen size follows the window and the gui scale.
     */
    public static final int GUI_HEIGHT = 240;

    private static Minecraft instance;

    /** level: the client view of the started server level; null before start. */
    public ClientLevel f_91073_;
    /** player: the local player; in one JVM the very server player the host started with. */
    public Player f_91074_;
    /** particleEngine */
    public final ParticleEngine f_91061_;
    /** levelRenderer */
    public final LevelRenderer f_91060_ = new LevelRenderer();
    /** options */
    public final Options f_91066_ = new Options();
    /** screen */
    public Screen f_91080_;
    /** font */
    public final Font f_91062_ = new Font();

    private final Map<ResourceLocation, TextureAtlas> atlases = new LinkedHashMap<>();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final Camera camera = new Camera();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    private Minecraft() {
        for (String path : List.of("textures/atlas/blocks.png", "textures/atlas/particles.png", "textures/atlas/mob_effects.png",
                "textures/atlas/paintings.png")) {
            ResourceLocation location = new ResourceLocation(path);
            atlases.put(location, new TextureAtlas(location));
        }
        this.f_91061_ = new ParticleEngine(null, atlases.get(TextureAtlas.f_118260_));
        this.entityRenderDispatcher = new EntityRenderDispatcher(entityModels);
    }

    /** getInstance: the one client, made on first use. */
    public static synchronized Minecraft m_91087_() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /**
     * Host hook: joins the client to a world of this JVM. The level becomes a client view of the
     * server level; the local player is that very server player, so what client handlers do to
     * {@code f_91074_} happens to the server's player.
     */
    public static Minecraft start(ServerLevel level, ServerPlayer player) {
        Minecraft mc = m_91087_();
        mc.f_91073_ = new ClientLevel(level);
        mc.f_91074_ = player;
        mc.f_91061_.m_107342_(mc.f_91073_);
        return mc;
    }

    /** getBlockRenderer */
    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** getItemRenderer */
    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    /** shouldEntityAppearGlowing */
    public boolean m_91314_(Entity entity) {
        // Only the entity's own glow counts here; the game also outlines players for a spectator
        // holding the spectator-outline key.
        return entity.m_142038_();
    }

    /** setScreen: removes the old screen and lays the new one out at the gui size. */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) {
            f_91080_.m_7861_();
        }
        // A null screen stays null here; the game instead opens the title screen when no level is
        // loaded, or the death screen for a dying player.
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** tell: runs the task on the client thread at the next tick. */
    public void m_6937_(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /**
     * Host hook: one client tick. Runs the queued tasks until none is left, as the game's task loop
     * does (a task queued by a task runs in the same loop), posts the client tick event (START),
     * ticks the particles and the screen, then posts the END event.
     */
    public void tick() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) {
                break;
            }
            task.run();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        f_91061_.m_107388_();
        if (f_91080_ != null) {
            f_91080_.m_96624_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** The client's camera. */
    public Camera camera() {
        return camera;
    }

    /** The texture atlas at a location (blocks, particles, mob_effects, paintings); null for others. */
    public TextureAtlas atlas(ResourceLocation location) {
        return atlases.get(location);
    }

    /** Every texture atlas; the host posts one texture stitch event for each. */
    public Collection<TextureAtlas> atlases() {
        return Collections.unmodifiableCollection(atlases.values());
    }
}
