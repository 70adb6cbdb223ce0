package com.example.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * The Grimoire of the Void. Using it casts the spell selected on the stack; using it while
 * sneaking selects the next spell instead. The selection and the game time of the last cast are
 * kept in the stack's custom data, so every client sees the same book.
 */
public class GrimoireItem extends Item {
    private static final String SPELL_KEY = "Spell";
    private static final String CAST_TIME_KEY = "CastTime";
    /**
     * The stored index picks from this array, so the order fixes which spell is 0, 1 and 2.
     */
    private static final String[] SPELL_NAMES = {"Meteor", "Blink", "Singularity"};

    public GrimoireItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Spells are cast on the server only; the client just plays the use.
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResultHolder.success(stack);

        // A book with no stored selection reads 0, which is Meteor.
        int spell = data(stack).getInt(SPELL_KEY);
        if (player.isShiftKeyDown()) {
            // The selection wraps from the last spell back to 0.
            int next = (spell + 1) % SPELL_NAMES.length;
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(SPELL_KEY, next));
            // Passing true shows the message on the action bar rather than in chat.
            player.displayClientMessage(Component.literal("§5§l✦ §dSpell: " + SPELL_NAMES[next]), true);
            return InteractionResultHolder.success(stack);
        }

        boolean cast = switch (spell) {
            // Blink needs a ServerPlayer. Any other player fails the cast.
            case 1 -> player instanceof ServerPlayer serverPlayer && GrimoireSpells.castBlink(serverLevel, serverPlayer);
            case 2 -> GrimoireSpells.castSingularity(serverLevel, player);
            // The default case also takes any stored index outside 0 to 2.
            default -> GrimoireSpells.castMeteor(serverLevel, player);
        };
        // A failed cast (a blocked blink) leaves the book closed.
        if (!cast) return InteractionResultHolder.fail(stack);
        // The cast time is stored only after a cast succeeds.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putLong(CAST_TIME_KEY, level.getGameTime()));
        GrimoireSpells.bookCastFx(serverLevel, player, hand);
        return InteractionResultHolder.success(stack);
    }

    /**
     * The game time of the stack's last cast. A stack never cast reads as cast long ago, so the
     * book stays closed at any game time.
     */
    public static long getCastTime(ItemStack stack) {
        CompoundTag tag = data(stack);
        // Half of Long.MIN_VALUE keeps gameTime minus this value from overflowing a long.
        return tag.contains(CAST_TIME_KEY) ? tag.getLong(CAST_TIME_KEY) : Long.MIN_VALUE / 2;
    }

    private static CompoundTag data(ItemStack stack) {
        // Writes always go through CustomData.update, never through this tag.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }
}
