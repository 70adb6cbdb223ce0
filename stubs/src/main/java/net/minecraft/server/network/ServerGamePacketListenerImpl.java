// Stand-in for Minecraft 1.21.1's ServerGamePacketListenerImpl: records what is sent, as there is no network.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    private final List<Packet<?>> sent = new ArrayList<>();

    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    /** Every packet sent to the player so far, in order. */
    public List<Packet<?>> sentPackets() {
        return sent;
    }
}
