/*
 * Registers one shared MuleDataHandler with the login hooks, the logout hooks, the entity handler
 * registry and the data handler registry, so each of these paths calls the same object.
 * registerHandlers has to be called before any of these hooks reach the mule handler.
 */
package net.eltario.minecraftfamiliarspack.data;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarDataHandlerRegistry;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarEntityHandlerRegistry;
import net.eltario.familiarsreimaginedapi.familiars.handler.PlayerEventHandler;

public class MinecraftFamiliarsDataRegistry {
    
    private static final MuleDataHandler MULE_HANDLER = new MuleDataHandler();
    
    public static void registerHandlers() {
        PlayerEventHandler.registerFamiliarLoginHooks(MULE_HANDLER);
        PlayerEventHandler.registerFamiliarLogoutHooks(MULE_HANDLER);
        
        FamiliarEntityHandlerRegistry.registerHandler(MULE_HANDLER);
        FamiliarDataHandlerRegistry.registerHandler(new ResourceLocation("minecraftfamiliarspack", "mule_data"), MULE_HANDLER);
    }
}
