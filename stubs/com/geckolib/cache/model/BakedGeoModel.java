// Stand-in for GeckoLib's com.geckolib.cache.model.BakedGeoModel, written for Valdeno: only the members the mod calls.
package com.geckolib.cache.model;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.geckolib.cache.model.cuboid.CuboidGeoBone;
import com.geckolib.cache.model.cuboid.GeoCube;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.Identifier;

/**
 * A model's bones, read once per model from {@code assets/<namespace>/geckolib/models/<path>.geo.json}
 * (bones with name, parent, pivot, rotation in degrees and cubes with origin, size and uv). A model
 * whose file is absent has no bones, so nothing of it is drawn.
 */
public record BakedGeoModel(List<GeoBone> topLevelBones, Map<String, GeoBone> bones, int textureWidth, int textureHeight) {
    private static final Map<Identifier, BakedGeoModel> CACHE = new ConcurrentHashMap<>();

    public static BakedGeoModel get(Identifier location) {
        return CACHE.computeIfAbsent(location, BakedGeoModel::load);
    }

    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(bones.get(name));
    }

    private static BakedGeoModel load(Identifier location) {
        String path = "/assets/" + location.getNamespace() + "/geckolib/models/" + location.getPath() + ".geo.json";
        try (InputStream in = BakedGeoModel.class.getResourceAsStream(path)) {
            if (in == null) return new BakedGeoModel(List.of(), Map.of(), 16, 16);
            JsonObject geometry = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
            JsonObject description = geometry.getAsJsonObject("description");
            Map<String, JsonObject> sources = new LinkedHashMap<>();
            for (JsonElement bone : geometry.getAsJsonArray("bones")) {
                sources.put(bone.getAsJsonObject().get("name").getAsString(), bone.getAsJsonObject());
            }
            Map<String, GeoBone> bones = new LinkedHashMap<>();
            List<GeoBone> top = new ArrayList<>();
            for (String name : sources.keySet()) {
                GeoBone bone = bake(name, sources, bones);
                if (bone.parent == null) top.add(bone);
            }
            return new BakedGeoModel(List.copyOf(top), Map.copyOf(bones),
                    description.has("texture_width") ? description.get("texture_width").getAsInt() : 16,
                    description.has("texture_height") ? description.get("texture_height").getAsInt() : 16);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read GeckoLib model " + path, e);
        }
    }

    // Parents are baked before their children, whatever order the file lists them in.
    private static GeoBone bake(String name, Map<String, JsonObject> sources, Map<String, GeoBone> bones) {
        GeoBone baked = bones.get(name);
        if (baked != null) return baked;
        JsonObject source = sources.get(name);
        GeoBone parent = source.has("parent") ? bake(source.get("parent").getAsString(), sources, bones) : null;
        float[] rotation = floats(source, "rotation");
        for (int i = 0; i < 3; i++) rotation[i] = (float) Math.toRadians(rotation[i]);
        List<GeoCube> cubes = new ArrayList<>();
        if (source.has("cubes")) {
            for (JsonElement element : source.getAsJsonArray("cubes")) {
                JsonObject cube = element.getAsJsonObject();
                float[] origin = floats(cube, "origin");
                float[] size = floats(cube, "size");
                // A uv given as a per-face object is read here as box UV at 0,0, and inflate and
                // mirror are ignored; GeckoLib itself builds faces from per-face UV and applies
                // inflate and mirror.
                JsonArray uv = cube.has("uv") && cube.get("uv").isJsonArray() ? cube.getAsJsonArray("uv") : null;
                cubes.add(new GeoCube(origin[0], origin[1], origin[2], size[0], size[1], size[2],
                        uv == null ? 0 : uv.get(0).getAsFloat(), uv == null ? 0 : uv.get(1).getAsFloat()));
            }
        }
        baked = new CuboidGeoBone(name, parent, floats(source, "pivot"), rotation, cubes.toArray(GeoCube[]::new));
        bones.put(name, baked);
        return baked;
    }

    private static float[] floats(JsonObject object, String key) {
        float[] values = new float[3];
        if (!object.has(key)) return values;
        JsonArray array = object.getAsJsonArray(key);
        for (int i = 0; i < 3; i++) values[i] = array.get(i).getAsFloat();
        return values;
    }
}
