// Stand-in for Minecraft's net.minecraft.server.packs.resources.Resource, written for Valdeno: only the members the mod calls.
package net.minecraft.server.packs.resources;

import java.net.URL;

/** One resource file, by where it lies. */
public class Resource {
    public Resource(URL url) {
    }
}
