// Stand-in for NeoForge 21.1's IModBusEvent: marks the events that go on a mod's bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
