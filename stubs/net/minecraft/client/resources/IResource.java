package net.minecraft.client.resources;

import java.io.InputStream;

/** Stand-in for the game's IResource: one opened resource. */
public interface IResource {
    /**
     * The game's also offers the resource's metadata.
     */
    InputStream func_110527_b();
}
