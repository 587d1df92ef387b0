/*
 * Drives play by taps from the opening or a set position and checks possibleMoves, tile colours,
 * toasts, histories and squares; the computer's moves are waited for with idle, 1000 ms for a
 * plain move and for a capture 400 ms more per hop.
 */
package store.imastudio.nigeriadraft.gameMechanics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import store.imastudio.nigeriadraft.R;

/** Jobs 2 to 6 and the draw count's reset: selecting, moving, captures, queens, the computer's replies. */
public class PlayTest extends GameTestBase {

    @Test
    public void tapListsThePiecesMovesAndTheThirdTapOnABlockedPieceShowsTheHint() {
        // In the opening the pawn on 32 may go to 28 or 27, listed in that order and lit.
        tap(32);
        assertEquals(List.of(28, 27), game.possibleMoves);
        assertEquals(colour(R.color.possibleMove), colourOf(28));
        assertEquals(colour(R.color.possibleMove), colourOf(27));
        assertEquals(colour(R.color.brownTile), colourOf(26));

        TextView info = game.findViewById(R.id.textViewinfo);
        // 50 is boxed in by white's own pawns: the second tap gives a toast, the third the hint,
        // gone within ten seconds.
        tap(50);
        tap(50);
        assertEquals(game.getString(R.string.another_pawn_to_move), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, info.getVisibility());
        tap(50);
        assertEquals(View.VISIBLE, info.getVisibility());
        idle(10000);
        assertEquals(View.GONE, info.getVisibility());
    }

    @Test
    public void moveIsRecordedAndTheComputerRepliesASecondLater() {
        tap(32);
        tap(28);
        assertEquals("32-28#", game.whiteHistory);
        // After 32-28 the code ends with twenty '-' for 1 to 20, 00000, 00100 with 28 filled,
        // 10111 with 32 emptied, fifteen 1s and '#'.
        assertTrue(game.boardCode.endsWith("--------------------" + "00000" + "00100" + "10111"
                + "111111111111111#"));
        assertFalse(game.whiteTurn);

        idle(1000);
        assertTrue(game.whiteTurn);
        assertTrue(game.brownHistory, game.brownHistory.matches("\\d+-\\d+#"));
        int from = Integer.parseInt(game.brownHistory.split("-")[0]);
        assertEquals(0, at(from));
        assertEquals(colour(R.color.movedTile), colourOf(from));
    }

    @Test
    public void onlyTheLongestCaptureMayBePlayedOneTappedHopAtATime() {
        // 39 could take 33 once, but 32 can take 27 and then 17, so only 32's two-hop capture is
        // allowed and 39 lists nothing.
        position("-0000 00000 00000 0-000 00000 0-000 01-00 00010 00000 00001", true);
        tap(39);
        assertTrue(game.possibleMoves.isEmpty());
        assertEquals(game.getString(R.string.another_pawn_to_move), ShadowToast.getTextOfLatestToast());

        tap(32);
        assertEquals(List.of(21), game.possibleMoves);
        tap(21);
        assertEquals(0, at(27));
        assertTrue(game.whiteTurn);
        assertEquals(colour(R.color.possibleMove), colourOf(12));
        tap(12);
        assertEquals(0, at(17));
        assertEquals(1, at(12));
        assertEquals("32x21x12#", game.whiteHistory);
        assertFalse(game.whiteTurn);
    }

    @Test
    public void aHopTakesThePieceItJumpsWhereTwoChainsPassTheSameSquare() {
        // From 32 two chains reach 12, over 27 and 17 or over 28 and 18; landing on 23 must take
        // 28 alone.
        position("-0000 00000 00000 0--00 00000 0--00 01000 00000 00000 00000", true);
        tap(32);
        tap(23);
        assertEquals(0, at(28));
        assertEquals(-1, at(18));
        assertEquals(-1, at(27));
    }

    @Test
    public void pawnsCaptureBackwardsToo() {
        position("-0000 00000 00000 00000 00100 00-00 00000 00000 00000 00000", true);
        tap(23);
        assertEquals(List.of(32), game.possibleMoves);
        tap(32);
        assertEquals(0, at(28));
        assertEquals("23x32#", game.whiteHistory);
    }

    @Test
    public void pawnOnTheFarRowBecomesAQueenThatSlidesAlongBothDiagonals() {
        position("00000 10000 00000 00000 00000 0000- 00000 00000 00000 00000", true);
        tap(6);
        assertEquals(List.of(1), game.possibleMoves);
        tap(1);
        assertEquals("6-1=D#", game.whiteHistory);
        assertEquals(2, at(1));
        assertEquals(R.drawable.white_queen,
                shadowOf(game.findViewById(1).getBackground()).getCreatedFromResId());

        // Brown's pawn on 30 can only reach 34 or 35; the list below shows it went to 35, since 34
        // lies on this diagonal.
        idle(1000);
        tap(1);
        // Square 6 and squares 7 to 45 are both diagonals from 1, to their ends.
        assertEquals(List.of(6, 7, 12, 18, 23, 29, 34, 40, 45), game.possibleMoves);
    }

    @Test
    public void brownPawnOnTheLastRowBecomesAQueen() {
        position("00000 00000 00000 00000 00000 00000 00000 00000 -0000 00001", false);
        idle(1000);
        // 41 steps to 46 or 47, both on the last row; substring(3, 5) reads that two-digit square.
        assertTrue(game.brownHistory, game.brownHistory.matches("41-4[67]=D#"));
        assertEquals(-2, at(Integer.parseInt(game.brownHistory.substring(3, 5))));
    }

    @Test
    public void queenCapturesFromADistanceWithALandingForEveryFreeSquareBeyond() {
        position("-0000 00000 00000 00000 00-00 00000 00000 00000 00000 20000", true);
        tap(46);
        // The queen on 46 slides to 23, jumps it and may stop on any free square beyond: 19, 14,
        // 10 or 5.
        assertEquals(List.of(19, 14, 10, 5), game.possibleMoves);
        tap(10);
        assertEquals(0, at(23));
        assertEquals(2, at(10));
        assertEquals("46(D)x10#", game.whiteHistory);
    }

    @Test
    public void queenStopsAtTheFirstPieceAndCannotTakeTwoInARow() {
        position("-0000 00000 00000 000-0 00-00 00000 00000 00000 00000 20000", true);
        tap(46);
        // With 19 occupied there is no landing after 23, so only the plain slides are listed.
        assertEquals(List.of(41, 37, 32, 28), game.possibleMoves);
    }

    @Test
    public void computerReplaysItsLongestCaptureOneHopEvery400ms() {
        position("-0000 00000 0-000 01000 00000 01000 00000 00000 00000 00001", false);
        // Brown's 12 must take 17 and then 27, landing on 21 and 32; the first hop lands at 1400
        // ms, the second at 1800.
        idle(1000);
        assertEquals(-1, at(12));
        idle(400);
        assertEquals(0, at(17));
        assertEquals(-1, at(21));
        assertEquals(1, at(27));
        // A tap between hops plays nothing, though white could take 21 from 27.
        tap(27);
        tap(16);
        idle(400);
        assertEquals(0, at(27));
        assertEquals(-1, at(32));
        assertEquals(1, game.whitePieces.size());
        assertTrue(game.whiteTurn);
    }

    @Test
    public void computerPrefersAMoveThatLeavesWhiteNoCaptureElseTheShortestCapture() {
        // Pawns capture backwards, so 23-28, 23-29 and 32-38 each give the white 33 a capture;
        // only 32-37 leaves none.
        position("00000 00000 00000 00000 00-00 00000 0-100 00000 00000 00000", false);
        idle(1000);
        assertEquals("32-37#", game.brownHistory);

        startGame();
        position("00000 00000 -0000 -0000 01000 10000 00000 00000 00000 00000", false);
        idle(1000);
        // Both moves leave a capture: after 16-21 white has 26x17x6, two pieces, after 11-17 only
        // 22x11, one.
        assertEquals("11-17#", game.brownHistory);
    }

    @Test
    public void aPawnMoveStartsTheDrawCountOverWithoutAWarning() {
        position("=0000 00000 00000 00000 00000 00000 00000 00000 00000 20001", true);
        game.drawCounter = 10;
        tap(50);
        tap(45);
        assertEquals(0, game.drawCounter);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
