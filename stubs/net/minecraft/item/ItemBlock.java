package net.minecraft.item;

import net.minecraft.block.Block;

/** Stand-in for the game's ItemBlock: the item of a block, drawn from the blocks sheet. */
public class ItemBlock extends Item {
    public final Block field_150939_a;

    public ItemBlock(Block block) { this.field_150939_a = block; }

    /**
     * The game's answers 1 when its block names an item icon.
     */
    @Override
    public int func_94901_k() { return 0; }
}
