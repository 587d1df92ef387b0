/*
 * The constructor fills piece, squares and capture; length and continuesChain keep Java's
 * defaults, 0 and false, until assigned.
 */
package store.imastudio.nigeriadraft.ai;

import java.util.ArrayList;

import store.imastudio.nigeriadraft.gameMechanics.GameState;

/**
 * One move the computer may play: the piece, the squares it lands on in order, and whether it
 * captures. length is the longest capture white has after it; continuesChain is true when white
 * has any capture after it.
 */
public final class MoveOption {
    public GameState piece;
    /**
     * Kept by reference, so later changes to the caller's list show here.
     */
    public ArrayList<Integer> squares;
    public boolean capture;
    public int length;
    public boolean continuesChain;

    public MoveOption(GameState piece, ArrayList<Integer> squares, boolean capture) {
        this.piece = piece;
        this.squares = squares;
        this.capture = capture;
    }
}
