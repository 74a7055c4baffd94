// Stand-in for Minecraft's net.minecraft.tags.TagLoader, written for Valdeno: only the members the mod calls.
package net.minecraft.tags;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.Identifier;

/**
 * Reads tags from data/<namespace>/tags/<kind>/<path>.json on the classpath, where kind is the
 * path of the tag's registry (block, item, entity_type, fluid, damage_type, worldgen/biome...).
 * Every file of that name on the classpath adds to the tag, in classpath order; "replace": true
 * drops what earlier files gave. Entries are ids, "#namespace:tag" references, or objects
 * {"id": ..., "required": false}. Resolved tags are cached.
 */
public final class TagLoader {
    private static final Map<String, Set<Identifier>> RESOLVED = new ConcurrentHashMap<>();

    private TagLoader() {
    }

    public static boolean contains(TagKey<?> tag, Identifier id) {
        return entries(tag).contains(id);
    }

    /** The ids in the tag, references resolved; an absent tag is empty. */
    public static Set<Identifier> entries(TagKey<?> tag) {
        String kind = tag.registry().identifier().getPath();
        return resolve(kind, tag.location(), new ArrayList<>());
    }

    private static Set<Identifier> resolve(String kind, Identifier location, List<Identifier> visiting) {
        String cacheKey = kind + "|" + location;
        Set<Identifier> cached = RESOLVED.get(cacheKey);
        if (cached != null) return cached;
        if (visiting.contains(location)) throw new IllegalStateException("Tag reference cycle in " + kind + ": " + visiting + " -> " + location);
        visiting.add(location);
        Set<Identifier> result = new LinkedHashSet<>();
        for (JsonObject file : read(kind, location)) {
            if (file.has("replace") && file.get("replace").getAsBoolean()) result.clear();
            if (!file.has("values")) continue;
            for (JsonElement entry : file.getAsJsonArray("values")) {
                String ref;
                boolean required = true;
                if (entry.isJsonObject()) {
                    JsonObject obj = entry.getAsJsonObject();
                    ref = obj.get("id").getAsString();
                    if (obj.has("required")) required = obj.get("required").getAsBoolean();
                } else {
                    ref = entry.getAsString();
                }
                if (ref.startsWith("#")) {
                    Identifier nested = Identifier.parse(ref.substring(1));
                    if (required && read(kind, nested).isEmpty()) {
                        throw new IllegalStateException("Tag " + location + " (" + kind + ") refers to missing tag #" + nested);
                    }
                    result.addAll(resolve(kind, nested, visiting));
                } else {
                    // The game drops a tag whose required entry is unregistered; the stand-in
                    // does not check registration (vanilla content is only partly present).
                    result.add(Identifier.parse(ref));
                }
            }
        }
        visiting.remove(visiting.size() - 1);
        Set<Identifier> frozen = Collections.unmodifiableSet(result);
        RESOLVED.put(cacheKey, frozen);
        return frozen;
    }

    private static List<JsonObject> read(String kind, Identifier location) {
        String path = "data/" + location.getNamespace() + "/tags/" + kind + "/" + location.getPath() + ".json";
        List<JsonObject> files = new ArrayList<>();
        try {
            ClassLoader loader = TagLoader.class.getClassLoader();
            Enumeration<URL> urls = loader.getResources(path);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    files.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read tag " + path, e);
        }
        return files;
    }
}
