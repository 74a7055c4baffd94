// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.Path, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.pathfinder;

import java.util.List;

/** The nodes from a mob's start toward a target, followed one by one; reached tells if it ends at the target. */
public class Path {
    private final List<Node> nodes;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, boolean reached) {
        this.nodes = List.copyOf(nodes);
        this.reached = reached;
    }

    public boolean canReach() {
        return this.reached;
    }

    public int getNodeCount() {
        return this.nodes.size();
    }

    public Node getNode(int index) {
        return this.nodes.get(index);
    }

    public Node getEndNode() {
        return this.nodes.isEmpty() ? null : this.nodes.getLast();
    }

    public int getNextNodeIndex() {
        return this.nextNodeIndex;
    }

    public Node getNextNode() {
        return this.nodes.get(this.nextNodeIndex);
    }

    public void advance() {
        this.nextNodeIndex++;
    }

    public boolean isDone() {
        return this.nextNodeIndex >= this.nodes.size();
    }
}
