// Stand-in for Minecraft 1.21.1's ArmorItem: a piece of armour and the armour points it gives.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    private final int defense;

    /**
     * Takes the defense directly; the game reads it from an armour material.
     */
    public ArmorItem(int defense, Item.Properties properties) {
        super(properties);
        this.defense = defense;
    }

    public int getDefense() {
        return defense;
    }
}
