package net.eltario.familiarsminecraftpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import launcher.Launcher;
import net.minecraftforge.fml.common.Mod;
import org.junit.jupiter.api.Test;

/** Job 1: the launcher starts the mod as Forge does. */
class StartTest {
    private static final String MOD_ID = "familiarsminecraftpack";

    @Test
    void launcherRegistersEverySubscriberOfTheMod() throws Exception {
        Launcher launcher = Launcher.boot();
        Launcher.LoadedMod mod = launcher.mod(MOD_ID);

        List<Class<?>> inBuild = mod.classes.stream()
                .filter(type -> {
                    Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                    return subscriber != null && subscriber.modid().equals(MOD_ID);
                }).toList();
        assertFalse(inBuild.isEmpty());
        assertEquals(inBuild, mod.subscribers);
    }
}
