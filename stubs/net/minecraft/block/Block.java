package net.minecraft.block;

import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.util.IIcon;

/** Stand-in for the game's Block: one icon on every side. */
public class Block {
    private final IIcon icon;

    /**
     * The game's Block is made from a Material, not an icon.
     */
    public Block(IIcon icon) { this.icon = icon; }

    public static Block func_149634_a(Item item) {
        return item instanceof ItemBlock ? ((ItemBlock) item).field_150939_a : null;
    }

    public IIcon func_149691_a(int side, int meta) { return icon; }
}
