package net.minecraft.item;

import net.minecraft.nbt.NBTTagCompound;

/** Stand-in for the game's ItemStack: an item, a size, a damage and an NBT tag. */
public final class ItemStack {
    private final Item item;
    private final int size;
    private final int damage;
    private NBTTagCompound tag;

    public ItemStack(Item item, int size, int damage) {
        this.item = item;
        this.size = size;
        this.damage = damage;
    }

    public Item func_77973_b() { return item; }

    public int func_77960_j() { return damage; }

    public NBTTagCompound func_77978_p() { return tag; }

    public void func_77982_d(NBTTagCompound tag) { this.tag = tag; }

    @Override
    public String toString() { return size + "x" + Item.func_150891_b(item) + "@" + damage; }
}
