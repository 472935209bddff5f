package net.minecraft.item;

import net.minecraft.util.IIcon;

/**
 * Stand-in for the game's Item: an id, an icon, a tint colour and a maximum damage, with a plain
 * single-pass item's answers to the rest.
 */
public class Item {
    /**
     * Ids count up from 256 here; the game's come from its item registry.
     */
    private static int nextId = 256;

    private final int id = nextId++;
    private IIcon icon;
    private int color = 0xFFFFFF;
    private int maxDamage;

    public Item setIcon(IIcon icon) { this.icon = icon; return this; }

    public Item setColor(int color) { this.color = color; return this; }

    public Item func_77656_e(int maxDamage) { this.maxDamage = maxDamage; return this; }

    public static int func_150891_b(Item item) { return item == null ? 0 : item.id; }

    public IIcon func_77650_f(ItemStack stack) { return icon; }

    public IIcon getIcon(ItemStack stack, int pass) { return icon; }

    public int func_82790_a(ItemStack stack, int pass) { return color; }

    public boolean func_77614_k() { return false; }

    public boolean func_77645_m() { return maxDamage > 0 && !func_77614_k(); }

    public boolean func_77623_v() { return false; }

    public int getRenderPasses(int meta) { return func_77623_v() ? 2 : 1; }

    public int func_94901_k() { return 1; }
}
