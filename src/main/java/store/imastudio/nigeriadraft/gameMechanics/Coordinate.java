/*
 * Pairs a square with a piece value; the copy constructor duplicates both int fields.
 */
package store.imastudio.nigeriadraft.gameMechanics;

public final class Coordinate {
    private int square;
    public int piece;
    public Coordinate(int square, int piece) {
        this.square = square;
        this.piece = piece;
    }
    public Coordinate(Coordinate copy) {
        this.square = copy.square;
        this.piece = copy.piece;
    }
}
