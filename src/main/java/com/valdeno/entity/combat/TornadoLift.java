/*
 * Pure motion rules for a tornado: lift swirls a target upward each tick until shouldThrow is
 * true, then launch gives the throw velocity.
 */
package com.valdeno.entity.combat;

/** Pure tornado crowd-control rules for holding and throwing targets. */
public final class TornadoLift {
    public static final int LIFT_TICKS = 12;
    public static final double MAX_HEIGHT = 3.2;
    public record Motion(double x, double y, double z) {}

    private TornadoLift() {}

    public static boolean shouldThrow(int liftedTicks, double height, int cast) {
        // A throw happens after 12 lifted ticks, at height 3.2, or when cast reaches 52.
        return liftedTicks >= LIFT_TICKS || height >= MAX_HEIGHT || cast >= 52;
    }

    public static Motion lift(double dx, double dz, double tangentX,
            double tangentZ, double height) {
        double len = Math.hypot(dx, dz);
        // Near the centre, the direction falls back to +X.
        double awayX = len < 0.01 ? 1.0 : dx / len;
        double awayZ = len < 0.01 ? 0.0 : dz / len;
        // Tangent motion is scaled by 0.45, pulled back along the away direction by 0.10, then
        // turned by 0.13 sideways.
        double swirlX = tangentX * 0.45 - awayX * 0.10;
        double swirlZ = tangentZ * 0.45 - awayZ * 0.10;
        swirlX -= awayZ * 0.13;
        swirlZ += awayX * 0.13;
        double horizontal = Math.hypot(swirlX, swirlZ);
        // Horizontal speed is capped at 0.30: tangent (1,0) with away (0,1) gives (0.32, -0.10),
        // of length 0.335, scaled down to 0.30.
        if (horizontal > 0.30) {
            swirlX *= 0.30 / horizontal;
            swirlZ *= 0.30 / horizontal;
        }
        return new Motion(swirlX, height < MAX_HEIGHT ? 0.30 : 0.0, swirlZ);
    }

    public static Motion launch(double dx, double dz, double fallbackX, double fallbackZ) {
        double len = Math.hypot(dx, dz);
        // Offsets under 0.05 use the fallback direction, and if that is under 0.01 too, +X is
        // used; the throw is always 1.15 horizontal and 0.62 up.
        double x = len < 0.05 ? fallbackX : dx;
        double z = len < 0.05 ? fallbackZ : dz;
        len = Math.hypot(x, z);
        if (len < 0.01) {
            x = 1.0;
            z = 0.0;
            len = 1.0;
        }
        return new Motion(x / len * 1.15, 0.62, z / len * 1.15);
    }
}
