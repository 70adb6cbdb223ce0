// Stand-in for Minecraft 1.21.1's ClientGamePacketListener: the receiving side of clientbound packets.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
