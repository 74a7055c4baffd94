// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Finds and follows paths. A path here is the straight line from the mob's block to the target,
 * one node per block, laid out by the subclass (on the ground or in the air); it ends early where
 * the way is blocked or at the mob's follow range, and then does not reach the target. Following
 * a path sets the move control's wanted position to the next node each tick.
 */
public abstract class PathNavigation {
    // Every this many ticks the mob must have moved a little, or the path is dropped.
    private static final int STUCK_CHECK_INTERVAL = 100;
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;
    protected boolean canFloat;
    private BlockPos targetPos;
    private int tick;
    private int lastStuckCheck;
    private Vec3 lastStuckCheckPos = Vec3.ZERO;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /** Whether a path may be made now (a walker must stand, swim or ride). */
    abstract boolean canUpdatePath();

    /** The node the mob stands on, or null when there is none. */
    abstract Node startNode();

    /** How many one-block steps the straight line from {@code start} to {@code target} takes. */
    abstract int stepCount(Node start, BlockPos target);

    /** The node after {@code last} on the line, for the column or cell (x, y, z); null when blocked. */
    abstract Node nextNode(Node last, int x, int y, int z);

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }

    public Path createPath(Entity entity, int accuracy) {
        return this.createPath(entity.blockPosition(), accuracy);
    }

    public Path createPath(BlockPos target, int accuracy) {
        if (!this.canUpdatePath()) return null;
        Node start = this.startNode();
        if (start == null) return null;
        this.targetPos = target;
        double range = this.mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        List<Node> nodes = new ArrayList<>();
        nodes.add(start);
        int steps = this.stepCount(start, target);
        Node last = start;
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            int x = start.x + (int) Math.round((target.getX() - start.x) * t);
            int y = start.y + (int) Math.round((target.getY() - start.y) * t);
            int z = start.z + (int) Math.round((target.getZ() - start.z) * t);
            Node next = this.nextNode(last, x, y, z);
            if (next == null) break;
            double dx = next.x - start.x;
            double dy = next.y - start.y;
            double dz = next.z - start.z;
            if (dx * dx + dy * dy + dz * dz > range * range) break;
            nodes.add(next);
            last = next;
        }
        return new Path(nodes, last.distanceManhattan(target) <= accuracy);
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return this.moveTo(this.createPath(BlockPos.containing(x, y, z), 1), speed);
    }

    public boolean moveTo(double x, double y, double z, int accuracy, double speed) {
        return this.moveTo(this.createPath(BlockPos.containing(x, y, z), accuracy), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        return this.moveTo(this.createPath(entity, 1), speed);
    }

    public boolean moveTo(Path path, double speed) {
        this.path = path;
        if (path == null || path.getNodeCount() == 0 || path.isDone()) return false;
        this.speedModifier = speed;
        this.lastStuckCheck = this.tick;
        this.lastStuckCheckPos = this.mob.position();
        return true;
    }

    public BlockPos getTargetPos() {
        return this.targetPos;
    }

    public boolean isDone() {
        return this.path == null || this.path.isDone();
    }

    public void stop() {
        this.path = null;
    }

    public void tick() {
        this.tick++;
        if (this.isDone()) return;
        this.followThePath();
        if (this.isDone()) return;
        Node next = this.path.getNextNode();
        this.mob.getMoveControl().setWantedPosition(next.x + 0.5, next.y, next.z + 0.5, this.speedModifier);
    }

    private void followThePath() {
        Vec3 pos = this.mob.position();
        float width = this.mob.getBbWidth();
        double reach = width > 0.75F ? width / 2.0F : 0.75F - width / 2.0F;
        Node next = this.path.getNextNode();
        boolean close = Math.abs(pos.x - (next.x + 0.5)) < reach && Math.abs(pos.z - (next.z + 0.5)) < reach
                && Math.abs(pos.y - next.y) < 1.0;
        if (close || this.passed(pos, next)) this.path.advance();
        this.doStuckDetection(pos);
    }

    // True when the mob is already nearer the node after next than next is, so next is skipped.
    private boolean passed(Vec3 pos, Node next) {
        int after = this.path.getNextNodeIndex() + 1;
        if (after >= this.path.getNodeCount()) return false;
        Node following = this.path.getNode(after);
        double mobDx = pos.x - (following.x + 0.5);
        double mobDz = pos.z - (following.z + 0.5);
        double nodeDx = next.x - following.x;
        double nodeDz = next.z - following.z;
        return Math.abs(pos.y - next.y) < 1.0 && mobDx * mobDx + mobDz * mobDz < nodeDx * nodeDx + nodeDz * nodeDz;
    }

    private void doStuckDetection(Vec3 pos) {
        if (this.tick - this.lastStuckCheck <= STUCK_CHECK_INTERVAL) return;
        float speed = this.mob.getSpeed() >= 1.0F ? this.mob.getSpeed() : this.mob.getSpeed() * this.mob.getSpeed();
        double expected = speed * STUCK_CHECK_INTERVAL * 0.25F;
        if (pos.distanceToSqr(this.lastStuckCheckPos) < expected * expected) this.stop();
        this.lastStuckCheck = this.tick;
        this.lastStuckCheckPos = pos;
    }
}
