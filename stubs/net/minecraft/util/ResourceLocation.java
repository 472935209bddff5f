package net.minecraft.util;

/** Stand-in for the game's ResourceLocation: a domain and a path inside it. */
public class ResourceLocation {
    private final String domain;
    private final String path;

    public ResourceLocation(String domain, String path) {
        this.domain = domain;
        this.path = path;
    }

    public String func_110624_b() { return domain; }

    public String func_110623_a() { return path; }
}
