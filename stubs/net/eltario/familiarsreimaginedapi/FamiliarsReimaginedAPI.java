// Stand-in for the familiars API (the mod that loads this one): the API mod's entry: on first use it subscribes its game handlers on Forge's event bus (login/logout hooks, per-player ticks for summoned familiars, ability sequences and item quests).
package net.eltario.familiarsreimaginedapi;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarAbilityRunner;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.handler.PlayerEventHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.SummonGoals;

public class FamiliarsReimaginedAPI {
    public static final String MOD_ID = "familiarsreimaginedapi";

    private static boolean initialized = false;

    static {
        init();
    }

    /** Subscribes the API's handlers on the game bus once. */
    public static synchronized void init() {
        if (initialized) return;
        initialized = true;
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerLoggedInEvent.class, PlayerEventHandler::onPlayerLoggedIn);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerLoggedOutEvent.class, PlayerEventHandler::onPlayerLoggedOut);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.PlayerTickEvent.class, FamiliarsReimaginedAPI::onPlayerTick);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingHurtEvent.class,
                event -> SummonGoals.recordHurt(event.getEntityLiving(), event.getSource().m_7639_()));
        MobEffectFactory.registerEventHooks();
    }

    private static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player == null || player.f_19853_ == null || player.f_19853_.f_46443_) return;
        FamiliarSummonHandler.ActiveFamiliar active = FamiliarSummonHandler.getActive(player.m_142081_());
        if (active != null) {
            if (active.entity.m_146910_() || !active.entity.m_6084_()) {
                // The familiar entity is gone (killed or removed): the summon ends.
                FamiliarSummonHandler.dismissFamiliar(player);
            } else {
                FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getGlobalFamiliarData(active.familiarId);
                if (data != null) FamiliarAbilityRunner.tick(player, data);
            }
        }
        FamiliarSequenceProcessor.processPlayer(player);
        EffectCreationFactory.flushSounds();
        if (player.f_19797_ % 20 == 0) {
            FamiliarDataFactory.updateItemQuests(player);
        }
    }
}
