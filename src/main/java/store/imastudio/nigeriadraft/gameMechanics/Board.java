/*
 * Records a list of PathNode entries and integer chains, starting with one node built from the
 * start square.
 */
package store.imastudio.nigeriadraft.gameMechanics;

import java.util.ArrayList;

public final class Board {
    public ArrayList<PathNode> nodes = new ArrayList<>();
    public ArrayList<ArrayList<Integer>> chains = new ArrayList<>();
    private int startSquare;
    int depth;
    int longestChain;
    PathNode head;
    PathNode tail;

    public Board(int startSquare) {
        this.startSquare = startSquare;
        depth = 0;
        longestChain = 0;
        nodes.add(new PathNode(startSquare, startSquare, 0));
        // Until more nodes are added, head and tail point to the same single node.
        head = nodes.get(0);
        tail = nodes.get(0);
    }
}
