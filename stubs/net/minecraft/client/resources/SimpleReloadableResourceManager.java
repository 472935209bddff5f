package net.minecraft.client.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.ResourceLocation;

/**
 * Stand-in for the game's resource manager: reads {@code assets/<domain>/<path>} under one
 * folder, its resource pack, and calls its reload listeners when it reloads.
 */
public class SimpleReloadableResourceManager implements IReloadableResourceManager {
    private final File folder;
    private final List<IResourceManagerReloadListener> listeners = new ArrayList<>();

    public SimpleReloadableResourceManager(File folder) { this.folder = folder; }

    /** Throws FileNotFoundException when the folder holds no such file. */
    @Override
    public IResource func_110536_a(ResourceLocation location) throws IOException {
        InputStream in = new FileInputStream(new File(folder,
                "assets/" + location.func_110624_b() + "/" + location.func_110623_a()));
        return () -> in;
    }

    @Override
    public void func_110542_a(IResourceManagerReloadListener listener) { listeners.add(listener); }

    /** Reloads the resources, as a resource-pack change does, and tells every listener. */
    public void reloadResources() {
        // The game's first reloads its packs from a new list; this only calls each listener, in
        // the order added.
        for (IResourceManagerReloadListener listener : listeners) listener.func_110549_a(this);
    }
}
