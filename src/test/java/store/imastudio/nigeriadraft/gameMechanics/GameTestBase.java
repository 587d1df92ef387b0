/*
 * Each test gets a fresh GameActivity built with setup(); positions are written straight into
 * squares and both piece lists, and time moves only when idle advances the main looper, so the
 * computer's delayed moves happen when a test asks.
 */
package store.imastudio.nigeriadraft.gameMechanics;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts a game as the app does and drives it by taps on the tiles. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    GameActivity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle(0);
    }

    /**
     * Puts a position on the board, ten rows of five squares as in boardCode ('1' white pawn,
     * '2' white queen, '-' brown pawn, '=' brown queen, '0' empty), and ends the other side's
     * turn through endTurn, so the side to move gets its capture trees as in play.
     */
    void position(String rows, boolean whiteMoves) {
        String code = rows.replace(" ", "");
        game.whitePieces.clear();
        game.brownPieces.clear();
        for (int i = 0; i < 50; i++) {
            char c = code.charAt(i);
            // Sign gives the side and size the rank: '-' is -1, '=' is -2, '2' is 2, a white
            // queen.
            int value = c == '-' ? -1 : c == '=' ? -2 : c - '0';
            game.squares[i].piece = value;
            if (value != 0) {
                // i + 1 since the array is zero-based and squares are numbered 1 to 50.
                GameState piece = new GameState(i + 1, value > 0);
                piece.queen = Math.abs(value) == 2;
                (value > 0 ? game.whitePieces : game.brownPieces).add(piece);
            }
        }
        // Acts as if the other side just moved, with its first piece as selectedPiece, and lets
        // endTurn pass the turn; get(0) throws if that side has no piece, so a position needs both
        // colours.
        game.whiteTurn = !whiteMoves;
        game.selectedPiece = (whiteMoves ? game.brownPieces : game.whitePieces).get(0);
        game.endTurn();
    }

    void tap(int square) {
        game.findViewById(square).performClick();
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    int colourOf(int square) {
        return ((ColorDrawable) game.findViewById(square).getBackground()).getColor();
    }

    int colour(int id) {
        return game.getResources().getColor(id);
    }

    int at(int square) {
        return game.squares[square - 1].piece;
    }
}
