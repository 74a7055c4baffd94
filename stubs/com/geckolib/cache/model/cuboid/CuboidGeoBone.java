// Stand-in for GeckoLib's com.geckolib.cache.model.cuboid.CuboidGeoBone, written for Valdeno: only the members the mod calls.
package com.geckolib.cache.model.cuboid;

import com.geckolib.cache.model.GeoBone;

/** A bone made of boxes. */
public class CuboidGeoBone extends GeoBone {
    public final GeoCube[] cubes;

    public CuboidGeoBone(String name, GeoBone parent, float[] pivot, float[] rotation, GeoCube[] cubes) {
        super(name, parent, pivot, rotation);
        this.cubes = cubes;
    }
}
