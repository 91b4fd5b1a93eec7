// Stand-in for the host's mod loader (Forge's FML): reads mods.toml, constructs each @Mod class, registers its subscribers and fires the loading events.
package launcher;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarDataHandlerRegistry;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarEntityHandlerRegistry;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.handler.PlayerEventHandler;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ParticleFactoryRegisterEvent;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.IForgeRegistry;

/**
 * Boots every mod that a {@code META-INF/mods.toml} on the class path declares, in one JVM and on
 * the client side (which also runs the integrated server), the way Forge does.
 */
public final class Launcher {
    /**
     * Mod ids are found by this pattern one line at a time, not by a TOML parser as in Forge's
     * loader. Only a modId in double quotes at the start of a line inside a [[mods]] table counts,
     * so single-quoted ids are missed.
     */
    private static final Pattern MOD_ID_LINE = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    /** One loaded mod: its id, its mod bus, the constructed {@code @Mod} object and its subscribers. */
    public static final class LoadedMod {
        public final String modId;
        public final IEventBus modBus;
        public Object instance;
        /** The classes of the mod's file, and those of them registered as event subscribers. */
        public final List<Class<?>> classes = new ArrayList<>();
        public final List<Class<?>> subscribers = new ArrayList<>();

        LoadedMod(String modId, IEventBus modBus) {
            this.modId = modId;
            this.modBus = modBus;
        }
    }

    public final Map<String, LoadedMod> mods = new LinkedHashMap<>();
    /** The integrated server, its one level and the local player, once started. */
    public MinecraftServer server;
    public ServerLevel level;
    public ServerPlayer player;
    private final List<String> log = new ArrayList<>();

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        Launcher launcher = boot();
        launcher.log.forEach(System.out::println);
    }

    private static Launcher booted;

    /**
     * Loads every declared mod and fires the loading events, once a JVM as in the game; what
     * happened is kept in {@link #log()}.
     */
    public static synchronized Launcher boot() throws IOException, ReflectiveOperationException {
        if (booted != null) {
            return booted;
        }
        Launcher launcher = new Launcher();
        booted = launcher;
        ClassLoader loader = Launcher.class.getClassLoader();
        Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
        while (tomls.hasMoreElements()) {
            URL toml = tomls.nextElement();
            List<String> classes = classesBeside(toml);
            for (String modId : modIds(toml)) {
                launcher.load(modId, classes, loader);
            }
        }
        launcher.fireLoadingEvents();
        launcher.fireClientEvents();
        // Forge's loader stops once the mods are loaded. Starting a server, a level and a
        // logged-in player inside boot is this stub's own step, so every caller of boot gets a
        // running world.
        launcher.startWorld();
        launcher.logRegistrations();
        return launcher;
    }

    public List<String> log() {
        return log;
    }

    public LoadedMod mod(String modId) {
        return mods.get(modId);
    }

    private void load(String modId, List<String> classNames, ClassLoader loader) throws ReflectiveOperationException {
        LoadedMod mod = new LoadedMod(modId, BusBuilder.builder().build());
        mods.put(modId, mod);
        log.add("mod " + modId);
        Class<?> modClass = null;
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : classNames) {
            Class<?> type;
            try {
                type = Class.forName(name, false, loader);
            } catch (LinkageError | ClassNotFoundException e) {
                continue;
            }
            mod.classes.add(type);
            Mod modAnnotation = type.getAnnotation(Mod.class);
            if (modAnnotation != null && modAnnotation.value().equals(modId)) {
                modClass = type;
            }
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId)
                    && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                subscribers.add(type);
            }
        }
        FMLJavaModLoadingContext.begin(modId, mod.modBus);
        // A declared mod with no matching @Mod class is only logged here, and loading goes on.
        // Forge's loader reports such a mod file as a loading error.
        if (modClass == null) {
            log.add("  @Mod class for " + modId + " is not in the build; going on without it");
        } else {
            mod.instance = modClass.getConstructor().newInstance();
            log.add("  constructed " + modClass.getName());
        }
        for (Class<?> type : subscribers) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            IEventBus bus = subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? mod.modBus : MinecraftForge.EVENT_BUS;
            bus.register(type);
            mod.subscribers.add(type);
            log.add("  subscriber " + type.getName() + " on " + subscriber.bus());
        }
    }

    /** Registry events first, so deferred registers are filled before setup runs. */
    private void fireLoadingEvents() throws IllegalAccessException {
        List<IForgeRegistry<?>> registries = new ArrayList<>();
        for (Field field : ForgeRegistries.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && IForgeRegistry.class.isAssignableFrom(field.getType())) {
                registries.add((IForgeRegistry<?>) field.get(null));
            }
        }
        // Each mod gets the event for every registry before the next mod gets any. Forge posts one
        // registry's event to all mods before it moves on to the next registry, so the order
        // across mods differs from the game.
        for (LoadedMod mod : mods.values()) {
            FMLJavaModLoadingContext.begin(mod.modId, mod.modBus);
            for (IForgeRegistry<?> registry : registries) {
                mod.modBus.post(new RegistryEvent.Register<>(registry));
            }
        }
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
        for (LoadedMod mod : mods.values()) {
            FMLJavaModLoadingContext.begin(mod.modId, mod.modBus);
            mod.modBus.post(new EntityAttributeCreationEvent(attributes));
        }
        attributes.forEach(DefaultAttributes::register);
        // Common setup runs here on the calling thread, one mod after another, while Forge
        // dispatches this event to the mods in parallel on worker threads.
        for (LoadedMod mod : mods.values()) {
            FMLJavaModLoadingContext.begin(mod.modId, mod.modBus);
            mod.modBus.post(new FMLCommonSetupEvent());
        }
    }

    /** The client side of the loading: setup, renderers, particle providers and sprites. */
    private void fireClientEvents() {
        Minecraft minecraft = Minecraft.m_91087_();
        for (LoadedMod mod : mods.values()) {
            FMLJavaModLoadingContext.begin(mod.modId, mod.modBus);
            mod.modBus.post(new FMLClientSetupEvent());
            mod.modBus.post(new EntityRenderersEvent.RegisterRenderers());
            mod.modBus.post(new ParticleFactoryRegisterEvent());
            for (TextureAtlas atlas : minecraft.atlases()) {
                mod.modBus.post(new TextureStitchEvent.Pre(atlas));
            }
        }
    }

    /** Starts the integrated server with one level, joins the local player and ticks once. */
    private void startWorld() {
        server = new MinecraftServer();
        level = new ServerLevel(server);
        player = new ServerPlayer(level, "Player");
        Minecraft.start(level, player);
        server.getPlayerList().login(player);
        server.tick();
        Minecraft.m_91087_().tick();
    }

    private void logRegistrations() {
        for (LoadedMod mod : mods.values()) {
            for (Field field : ForgeRegistries.class.getFields()) {
                Object value;
                try {
                    value = field.get(null);
                } catch (IllegalAccessException e) {
                    continue;
                }
                if (value instanceof IForgeRegistry<?> registry) {
                    List<ResourceLocation> own = registry.getKeys().stream()
                            .filter(key -> key.m_135827_().equals(mod.modId)).sorted().toList();
                    if (!own.isEmpty()) {
                        log.add("  " + field.getName().toLowerCase() + " (" + own.size() + "): " + own);
                    }
                }
            }
            List<String> familiars = FamiliarRegistryAPI.getAllFamiliars().stream()
                    .filter(familiar -> familiar.getModId().equals(mod.modId))
                    .map(familiar -> familiar.getId().m_135815_()).sorted().toList();
            log.add("  familiars registered with the API (" + familiars.size() + "): " + familiars);
            long providers = ForgeRegistries.PARTICLE_TYPES.getEntries().stream()
                    .filter(entry -> entry.getKey().m_135827_().equals(mod.modId))
                    .filter(entry -> Minecraft.m_91087_().f_91061_.hasProvider(entry.getValue())).count();
            log.add("  client: particle providers " + providers);
            for (SimpleChannel channel : NetworkRegistry.channels().values()) {
                if (channel.getName().m_135827_().equals(mod.modId)) {
                    log.add("  channel " + channel.getName() + " (" + channel.messageTypes().size() + " messages): "
                            + channel.messageTypes().stream().map(Class::getSimpleName).toList());
                }
            }
        }
        log.add("API: data handlers " + FamiliarDataHandlerRegistry.getHandlers().keySet() + ", entity handlers "
                + FamiliarEntityHandlerRegistry.getHandlers().size() + ", login hooks " + PlayerEventHandler.getLoginHooks().size()
                + ", logout hooks " + PlayerEventHandler.getLogoutHooks().size());
        log.add("client: entity renderers " + EntityRenderers.providers().size() + ", menu screens "
                + MenuScreens.screens().size());
        for (TextureAtlas atlas : Minecraft.m_91087_().atlases()) {
            log.add("client: atlas " + atlas.m_118330_() + " sprites " + atlas.sprites().size());
        }
        log.add("world: level with " + level.m_6907_().size() + " player(s); " + player.m_7755_().getString() + " logged in");
    }

    private static List<String> modIds(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        try (InputStream in = toml.openStream()) {
            boolean inMods = false;
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (line.trim().startsWith("[")) {
                    // Only [[mods]] tables declare mods; [[dependencies.x]] tables name other mods.
                    inMods = line.trim().equals("[[mods]]");
                }
                Matcher matcher = MOD_ID_LINE.matcher(line);
                if (inMods && matcher.find()) {
                    ids.add(matcher.group(1));
                }
            }
        }
        return ids;
    }

    /** The class names of the mod file that holds this mods.toml (a class folder, as when run from the build). */
    private static List<String> classesBeside(URL toml) throws IOException {
        // Only a class folder yields class names. A mods.toml inside a jar yields none, so that
        // mod gets no @Mod instance and no subscribers here, whereas Forge's loader scans jars as
        // well.
        if (!"file".equals(toml.getProtocol())) {
            return List.of();
        }
        Path root;
        try {
            root = Paths.get(toml.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        try (Stream<Path> files = Files.walk(root)) {
            return files.map(root::relativize).map(Path::toString)
                    .filter(name -> name.endsWith(".class") && !name.contains("-"))
                    .map(name -> name.substring(0, name.length() - ".class".length()).replace('/', '.'))
                    .sorted().toList();
        }
    }
}
