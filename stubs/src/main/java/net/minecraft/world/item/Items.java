// Stand-in for Minecraft 1.21.1's Items: the netherite armour the gatekeeper looks for, and diamond armour (20 points).
package net.minecraft.world.item;

/**
 * Only defense is kept; the game's toughness and netherite knockback resistance are dropped.
 */
public class Items {
    public static final Item NETHERITE_HELMET = new ArmorItem(3, new Item.Properties());
    public static final Item NETHERITE_CHESTPLATE = new ArmorItem(8, new Item.Properties());
    public static final Item NETHERITE_LEGGINGS = new ArmorItem(6, new Item.Properties());
    public static final Item NETHERITE_BOOTS = new ArmorItem(3, new Item.Properties());
    public static final Item DIAMOND_HELMET = new ArmorItem(3, new Item.Properties());
    public static final Item DIAMOND_CHESTPLATE = new ArmorItem(8, new Item.Properties());
    public static final Item DIAMOND_LEGGINGS = new ArmorItem(6, new Item.Properties());
    public static final Item DIAMOND_BOOTS = new ArmorItem(3, new Item.Properties());
}
