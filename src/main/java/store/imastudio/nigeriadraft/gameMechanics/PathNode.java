/*
 * Nodes link by square number, not by reference: parent is a square, so tracing a path back means
 * finding the node on that square.
 */
package store.imastudio.nigeriadraft.gameMechanics;

import java.util.ArrayList;

/**
 * One node of a piece's capture tree: the square landed on, the square the hop started from and
 * the hop's depth. captured lists the squares taken by the hops from here.
 */
public final class PathNode {
    int square;
    int parent;
    int depth;
    ArrayList<Integer> captured = new ArrayList<>();

    public PathNode(int square, int parent, int depth) {
        this.square = square;
        this.parent = parent;
        this.depth = depth;
    }
}
