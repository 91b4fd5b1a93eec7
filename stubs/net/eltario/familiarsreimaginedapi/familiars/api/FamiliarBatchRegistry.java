// Stand-in for the familiars API (the mod that loads this one): registers a mod's familiar classes: calls each class's static register() (which posts RegisterFamiliarEvent on the mod bus, where the API listens) and reads the class's annotations.
package net.eltario.familiarsreimaginedapi.familiars.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.eltario.familiarsreimaginedapi.FamiliarsReimaginedAPI;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarsModLogger;

public class FamiliarBatchRegistry {
    private static final Map<IEventBus, Boolean> LISTENING = Collections.synchronizedMap(new IdentityHashMap<>());
    private static final List<Class<?>> REGISTERED_CLASSES = Collections.synchronizedList(new ArrayList<>());
    private static final ThreadLocal<Class<?>> CURRENT_CLASS = new ThreadLocal<>();
    private static final ThreadLocal<String> CURRENT_MOD = new ThreadLocal<>();

    public static void registerClasses(String modId, Class<?>... classes) {
        FamiliarsReimaginedAPI.init();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        listenOn(modBus);
        for (Class<?> familiarClass : classes) {
            if (familiarClass == null) continue;
            CURRENT_CLASS.set(familiarClass);
            CURRENT_MOD.set(modId);
            try {
                Method register = findRegister(familiarClass);
                if (register != null) {
                    register.invoke(null);
                } else {
                    FamiliarsModLogger.logWarning(familiarClass.getName() + " has no static register()");
                }
                FamiliarMetadataRegistration.registerBothTypes(familiarClass);
                REGISTERED_CLASSES.add(familiarClass);
            } catch (InvocationTargetException e) {
                FamiliarsModLogger.logError("register() of " + familiarClass.getName() + " failed", e.getCause());
                throw new IllegalStateException("Familiar registration failed: " + familiarClass.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot call register() of " + familiarClass.getName(), e);
            } finally {
                CURRENT_CLASS.remove();
                CURRENT_MOD.remove();
            }
        }
    }

    /** Makes the API keep every RegisterFamiliarEvent posted on this bus (once per bus). */
    public static void listenOn(IEventBus bus) {
        if (LISTENING.putIfAbsent(bus, Boolean.TRUE) != null) return;
        bus.addListener(EventPriority.NORMAL, false, RegisterFamiliarEvent.class, FamiliarBatchRegistry::onRegisterFamiliar);
    }

    private static void onRegisterFamiliar(RegisterFamiliarEvent event) {
        String modId = CURRENT_MOD.get();
        if (modId == null) modId = event.getFamiliarId().m_135827_();
        FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.registerFamiliar(event, modId);
        FamiliarMetadataRegistration.familiarRegistered(CURRENT_CLASS.get(), data);
    }

    public static List<Class<?>> getRegisteredClasses() {
        synchronized (REGISTERED_CLASSES) {
            return List.copyOf(REGISTERED_CLASSES);
        }
    }

    private static Method findRegister(Class<?> familiarClass) {
        try {
            Method method = familiarClass.getDeclaredMethod("register");
            if (!Modifier.isStatic(method.getModifiers())) return null;
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
