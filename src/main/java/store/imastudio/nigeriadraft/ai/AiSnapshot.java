/*
 * Holds the computer's search state in public mutable fields; the constructor stores the squares
 * and piece lists by reference, so changes made through them reach the caller's objects, and the
 * other lists start empty.
 */
package store.imastudio.nigeriadraft.ai;

import java.util.ArrayList;

import store.imastudio.nigeriadraft.gameMechanics.Coordinate;
import store.imastudio.nigeriadraft.gameMechanics.GameState;

/**
 * The computer player's search: the position before it, the options found and the best of them,
 * and the white pieces taken while an option is trial-played, with their list indices.
 */
public final class AiSnapshot {
    public Coordinate[] squares;
    public ArrayList<GameState> whitePieces;
    public ArrayList<GameState> brownPieces;
    public ArrayList<MoveOption> options = new ArrayList<>();
    public ArrayList<MoveOption> bestOptions = new ArrayList<>();
    public MoveOption currentOption;
    public boolean searchDone;
    /**
     * Paired with removedIndices by position, so a taken piece goes into both.
     */
    public ArrayList<GameState> removedPieces = new ArrayList<>();
    public ArrayList<Integer> removedIndices = new ArrayList<>();

    public AiSnapshot(Coordinate[] squares, ArrayList<GameState> whitePieces, ArrayList<GameState> brownPieces) {
        this.squares = squares;
        this.whitePieces = whitePieces;
        this.brownPieces = brownPieces;
    }
}
