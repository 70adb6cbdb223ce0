// Stand-in for Minecraft 1.21.1's ClientboundPlayerPositionPacket: tells the client where the server put its player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerPositionPacket(double x, double y, double z, float yRot, float xRot)
        implements Packet<ClientGamePacketListener> {
}
