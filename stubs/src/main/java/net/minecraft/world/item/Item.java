// Stand-in for Minecraft 1.21.1's Item: use in the air and on a block.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    public Item(Item.Properties properties) {
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** Stack size, rarity and fire resistance are not modelled by the stand-in. */
    public static class Properties {
        public Item.Properties stacksTo(int maxStackSize) {
            return this;
        }

        public Item.Properties rarity(Rarity rarity) {
            return this;
        }

        public Item.Properties fireResistant() {
            return this;
        }
    }
}
