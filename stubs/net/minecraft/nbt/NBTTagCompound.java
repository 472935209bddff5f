package net.minecraft.nbt;

/** Stand-in for the game's NBTTagCompound: a stack's tag, here without entries. */
public class NBTTagCompound {
}
