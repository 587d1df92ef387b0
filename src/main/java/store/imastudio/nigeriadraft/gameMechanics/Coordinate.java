package store.imastudio.nigeriadraft.gameMechanics;

public final class Coordinate {
    private int row;
    public int column;
    public Coordinate(int row, int column) {
        this.row = row;
        this.column = column;
    }
    /**
     * Field-by-field copy, so later changes to either coordinate stay independent.
     */
    public Coordinate(Coordinate copy) {
        this.row = copy.row;
        this.column = copy.column;
    }
}
