package store.imastudio.nigeriadraft.gameMechanics;

import java.util.ArrayList;

public final class Board {
    public ArrayList<PathNode> nodes = new ArrayList<>();
    public ArrayList<ArrayList<Integer>> levels = new ArrayList<>();
    private int size;
    int currentIndex;
    int lastIndex;
    PathNode head;
    PathNode tail;

    public Board(int size) {
        this.size = size;
        currentIndex = 0;
        lastIndex = 0;
        // Head and tail both start on this single seeded node, so the list is non-empty from
        // construction.
        nodes.add(new PathNode(size, size, 0));
        head = nodes.get(0);
        tail = nodes.get(0);
    }
}
