// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager, written for Valdeno: only the members the mod calls.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/** The client's resources: the files under assets/ on the classpath. */
public class ResourceManager {
    public Optional<Resource> getResource(Identifier location) {
        URL url = ResourceManager.class.getResource("/assets/" + location.getNamespace() + "/" + location.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }
}
