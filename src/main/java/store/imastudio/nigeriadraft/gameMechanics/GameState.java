package store.imastudio.nigeriadraft.gameMechanics;

public final class GameState {
    Board captureTree;
    int square;
    boolean white;
    boolean queen;
    int[] risingDiagonal;
    int[] fallingDiagonal;

    public GameState(int square, boolean white) {
        this.square = square;
        this.white = white;
        this.queen = false;
        this.risingDiagonal = null;
        this.fallingDiagonal = null;
    }
    /**
     * The diagonal arrays are shared by reference, not cloned, so edits show in both states;
     * captureTree is left null.
     */
    public GameState(GameState copy) {
        this.square = copy.square;
        this.white = copy.white;
        this.queen = copy.queen;
        this.risingDiagonal = copy.risingDiagonal;
        this.fallingDiagonal = copy.fallingDiagonal;
    }
}
