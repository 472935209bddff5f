package net.minecraft.client.resources;

/** Stand-in for the game's IReloadableResourceManager. */
public interface IReloadableResourceManager extends IResourceManager {
    void func_110542_a(IResourceManagerReloadListener listener);
}
