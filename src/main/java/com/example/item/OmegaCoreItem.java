package com.example.item;

import net.minecraft.world.item.Item;

/**
 * The Omega Core. It is registered and shown in the Combat tab; nothing else uses it yet.
 */
public class OmegaCoreItem extends Item {
    /**
     * The item has no behaviour beyond the properties it is registered with.
     */
    public OmegaCoreItem(Item.Properties properties) {
        super(properties);
    }
}
