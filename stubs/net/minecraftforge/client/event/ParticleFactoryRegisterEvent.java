// Stand-in for Forge's client events (net.minecraftforge.client.event): the moment to register particle providers (mod bus).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Mods register through the client's particle engine while this is posted. */
public class ParticleFactoryRegisterEvent extends Event {
    public ParticleFactoryRegisterEvent() {
    }
}
