package net.eltario.familiarsminecraftpack.data;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.eltario.familiarsminecraftpack.effect.familiar.unique.MyceliumBondEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarDataHandlerRegistry;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarEntityHandlerRegistry;
import net.eltario.familiarsreimaginedapi.familiars.handler.PlayerEventHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarLogoutHandler;

/**
 * Central registry for all Minecraft Familiars data persistence handlers.
 * <p>
 * This class:
 * - Registers data handlers with the API's data persistence system
 * - Registers logout handlers (e.g., for Mushroom mycelium blocks)
 * - Provides centralized handler management
 * </p>
 * 
 * <p>
 * <b>Integrated Systems:</b>
 * <ul>
 *   <li>Mule - Inventory persistence</li>
 *   <li>Mushroom - Mycelium block cleanup on logout</li>
 * </ul>
 * </p>
 * 
 * <p>
 * To add new data handlers:
 * 1. Create your handler class implementing appropriate interfaces
 * 2. Add it to the registerHandlers() method
 * </p>
 * 
 * @see IFamiliarLogoutHandler
 * @see FamiliarDataHandlerRegistry
 */
public class MinecraftFamiliarsDataRegistry {
    
    // Singleton instances of handlers
    private static final MuleDataHandler MULE_HANDLER = new MuleDataHandler();
    
    // Logout cleanup handler for Mushroom familiar
    private static final IFamiliarLogoutHandler MUSHROOM_LOGOUT_HANDLER = new IFamiliarLogoutHandler() {
        // Only pre-logout does work; blocks are removed before save and cleanup run, so the
        // mycelium is never persisted with the world.
        @Override
        public void onPreLogout(ServerPlayer player) {
            // MyceliumBondEffect handles block cleanup
            MyceliumBondEffect.forceCleanupAllBlocks(player);
        }
        
        // Intentionally empty: the mushroom familiar has no data to persist.
        @Override
        public void onSaveData(ServerPlayer player) {}
        
        // Intentionally empty: all cleanup happens in onPreLogout.
        @Override
        public void onCleanup(ServerPlayer player) {}
    };
    
    /**
     * Registers all data handlers for the Minecraft Familiars Pack.
     * <p>
     * This method:
     * 1. Registers data handlers with PlayerEventHandler for login/logout hooks
     * 2. Registers them with FamiliarEntityHandlerRegistry for entity lifecycle management
     * 3. Registers them with FamiliarDataHandlerRegistry for data persistence
     * 4. Registers logout handlers for cleanup (Mushroom mycelium)
     * </p>
     */
    public static void registerHandlers() {
        // Register with PlayerEventHandler for automatic data persistence on player events
        PlayerEventHandler.registerFamiliarLoginHooks(MULE_HANDLER);
        // The same handler instance is registered for login, logout, entity and data hooks, so all
        // four paths share one object.
        PlayerEventHandler.registerFamiliarLogoutHooks(MULE_HANDLER);
        
        // Register with the entity handler registry for entity lifecycle management
        FamiliarEntityHandlerRegistry.registerHandler(MULE_HANDLER);
        
        // Register with the data handler registry for centralized data persistence
        FamiliarDataHandlerRegistry.registerHandler(
            new ResourceLocation("familiarsminecraftpack", "mule_data"),
            MULE_HANDLER
        );
        
        // Register Mushroom logout handler to clean up mycelium blocks
        PlayerEventHandler.registerFamiliarLogoutHooks(MUSHROOM_LOGOUT_HANDLER);
    }
}
