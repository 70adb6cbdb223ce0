// Stand-in for Minecraft 1.21.1's ServerPlayer: game mode, respawn point, teleports, the End portal and what it is sent.
package net.minecraft.server.level;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;

public class ServerPlayer extends Player {
    /** Where the End puts arriving players, on its obsidian platform. */
    private static final BlockPos END_SPAWN_POINT = new BlockPos(100, 49, 0);

    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    private final MinecraftServer server;
    private GameType gameMode = GameType.SURVIVAL;
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private float respawnAngle;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
    }

    @Override
    public void tick() {
        super.tick();
        if (!isOnPortalCooldown() && touchesEndPortal()) travelThroughEndPortal();
    }

    private boolean touchesEndPortal() {
        for (BlockPos pos : BlockPos.betweenClosed(getBoundingBox())) {
            if (level().getBlockState(pos).is(Blocks.END_PORTAL)) return true;
        }
        return false;
    }

    /** Overworld to the End's platform; the End back to the respawn point, or the world spawn without one. */
    private void travelThroughEndPortal() {
        boolean toEnd = level().dimension() != Level.END;
        ResourceKey<Level> destination = toEnd ? Level.END : Level.OVERWORLD;
        if (NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, destination)).isCanceled()) return;
        ServerLevel level = server.getLevel(destination);
        BlockPos at = toEnd ? END_SPAWN_POINT
                : respawnPosition != null && respawnDimension == Level.OVERWORLD ? respawnPosition : level.getSharedSpawnPos();
        teleportTo(level, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, getYRot(), getXRot());
        setPortalCooldown(300);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /**
     * This stub only stores the mode and always returns true, whereas the game returns false when
     * the mode is unchanged and tells the client of a change.
     */
    public boolean setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
        return true;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    public float getRespawnAngle() {
        return respawnAngle;
    }

    /**
     * This stub ignores forced and sendMessage, so no message is sent. In the game a null position
     * also resets the dimension to the overworld and the angle to 0, which this stub does not do.
     */
    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        this.respawnDimension = dimension;
        this.respawnPosition = pos;
        this.respawnAngle = angle;
    }

    /** Moves the player, into another level if need be, and tells its client; the movement set is taken as absolute. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        if (level != level()) {
            serverLevel().removePlayerImmediately(this);
            setLevel(level);
            level.addFreshEntity(this);
        }
        moveTo(x, y, z, yRot, xRot);
        connection.send(new ClientboundPlayerPositionPacket(x, y, z, yRot, xRot));
        return true;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        teleportTo(level, x, y, z, Set.of(), yRot, xRot);
    }

    public void sendSystemMessage(Component message) {
        connection.send(new ClientboundSystemChatPacket(message, false));
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        connection.send(new ClientboundSystemChatPacket(message, actionBar));
    }
}
