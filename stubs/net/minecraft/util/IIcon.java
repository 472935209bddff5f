package net.minecraft.util;

/** Stand-in for the game's IIcon: an icon known by its name. */
public interface IIcon {
    String func_94215_i();
}
