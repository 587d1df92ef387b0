package store.imastudio.nigeriadraft.gameMechanics;

public final class GameState {
    Board board;
    int score;
    boolean finished;
    boolean flagged;
    int[] values;
    int[] history;

    public GameState(int score, boolean finished) {
        this.score = score;
        this.finished = finished;
        this.flagged = false;
        this.values = null;
        this.history = null;
    }
    /**
     * The values and history arrays are shared by reference, not cloned, so edits show in both
     * states; board is left null.
     */
    public GameState(GameState copy) {
        this.score = copy.score;
        this.finished = copy.finished;
        this.flagged = copy.flagged;
        this.values = copy.values;
        this.history = copy.history;
    }
}
