// Stand-in for Minecraft's net.minecraft.util.Mth, written for Valdeno: only the members the mod calls.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    private Mth() {
    }

    /**
     * Unlike vanilla Mth, which reads sin and cos from a precomputed table, this stub calls Math
     * exactly, so small differences from the game are possible.
     */
    public static float sin(double angle) {
        return (float) Math.sin(angle);
    }

    public static float cos(double angle) {
        return (float) Math.cos(angle);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static int floor(float value) {
        return (int) Math.floor(value);
    }

    public static int ceil(double value) {
        return (int) Math.ceil(value);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public static float wrapDegrees(float angle) {
        float a = angle % 360.0F;
        if (a >= 180.0F) a -= 360.0F;
        if (a < -180.0F) a += 360.0F;
        return a;
    }

    public static float degreesDifference(float from, float to) {
        return wrapDegrees(to - from);
    }

    /** Turns {@code current} toward {@code target} by at most {@code step} degrees, the short way. */
    public static float approachDegrees(float current, float target, float step) {
        float diff = degreesDifference(current, target);
        return current + clamp(diff, -step, step);
    }

    /**
     * Unlike vanilla, which uses an approximation, this stub returns Math.atan2 exactly.
     */
    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }
}
