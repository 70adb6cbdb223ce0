package com.example;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import example.ExampleStart;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

/** Shared test pieces: a plain monster and tameable animal, the trip to the End and back, and what a player was sent. */
public final class TestSupport {
    public static final EntityType<TestMonster> MONSTER =
            EntityType.Builder.of(TestMonster::new, MobCategory.MONSTER).sized(0.6f, 1.95f).build("test_monster");
    public static final EntityType<TestAnimal> ANIMAL =
            EntityType.Builder.of(TestAnimal::new, MobCategory.MISC).sized(0.6f, 0.85f).build("test_animal");

    static {
        EntityAttributeCreationEvent event = new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS);
        event.put(MONSTER, Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 100.0).build());
        event.put(ANIMAL, Mob.createMobAttributes().build());
    }

    private TestSupport() {
    }

    public static <T extends Mob> T spawn(EntityType<T> type, ServerLevel level, double x, double y, double z) {
        T mob = type.create(level);
        mob.moveTo(x, y, z, 0, 0);
        level.addFreshEntity(mob);
        return mob;
    }

    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) ExampleStart.tick(server);
    }

    /** Into the End, one tick there, then out through an exit portal at the player's feet. */
    public static void returnFromEnd(MinecraftServer server, ServerPlayer player) {
        ServerLevel end = server.getLevel(Level.END);
        player.teleportTo(end, 0.5, 64, 0.5, Set.of(), player.getYRot(), 0);
        ExampleStart.tick(server);
        BlockPos portal = player.blockPosition();
        end.setBlock(portal, Blocks.END_PORTAL.defaultBlockState(), 3);
        ExampleStart.tick(server);
        end.setBlock(portal, Blocks.AIR.defaultBlockState(), 3);
    }

    public static List<String> titles(ServerPlayer player) {
        List<String> titles = new ArrayList<>();
        for (Packet<?> packet : player.connection.sentPackets()) {
            if (packet instanceof ClientboundSetTitleTextPacket title) titles.add(title.text().getString());
        }
        return titles;
    }

    public static List<ClientboundSystemChatPacket> messages(ServerPlayer player) {
        List<ClientboundSystemChatPacket> messages = new ArrayList<>();
        for (Packet<?> packet : player.connection.sentPackets()) {
            if (packet instanceof ClientboundSystemChatPacket message) messages.add(message);
        }
        return messages;
    }

    public static class TestMonster extends Monster {
        public TestMonster(EntityType<? extends TestMonster> type, Level level) {
            super(type, level);
        }
    }

    public static class TestAnimal extends TamableAnimal {
        public TestAnimal(EntityType<? extends TestAnimal> type, Level level) {
            super(type, level);
        }
    }
}
