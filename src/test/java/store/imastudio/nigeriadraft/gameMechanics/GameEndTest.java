/*
 * Plays short endings and checks the result dialog, its sound, the STATS counts and the saved
 * GAMES row; the database is read through a new DatabaseHelper on the game's context, so it sees
 * what the game wrote.
 */
package store.imastudio.nigeriadraft.gameMechanics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import store.imastudio.nigeriadraft.MainActivity;
import store.imastudio.nigeriadraft.R;
import store.imastudio.nigeriadraft.database.DatabaseHelper;

/** Jobs 7 to 9: the draw count, the end of a game and its record, and leaving a game with Back. */
public class GameEndTest extends GameTestBase {

    /**
     * A new helper per call; callers close the database in try-with-resources.
     */
    SQLiteDatabase database() {
        return new DatabaseHelper(game).getWritableDatabase();
    }

    /** PLAYED, WON, DRAWN, LOST. */
    int[] stats() {
        try (SQLiteDatabase db = database();
             Cursor cursor = db.query("STATS", new String[]{"PLAYED", "WON", "DRAWN", "LOST"},
                     null, null, null, null, null)) {
            cursor.moveToFirst();
            return new int[]{cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3)};
        }
    }

    /** The dialog on top, which must be showing the given text. */
    Dialog dialogSaying(int text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text contains the string, ignoring case; exactly one must match.
        dialog.getWindow().getDecorView().findViewsWithText(found, game.getString(text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        return dialog;
    }

    String startedActivity() {
        // Robolectric removes the intent it returns, so each call gets the next one started.
        return shadowOf(game).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void takingTheLastBrownPieceWinsAndRecordsTheGame() {
        // A game numbered 1 is stored first, so the win must be saved as number 2, named Partia
        // #2.
        ContentValues earlier = new ContentValues();
        earlier.put("NUMBER", 1);
        earlier.put("NAME", "Partia #1");
        try (SQLiteDatabase db = database()) {
            db.insert("GAMES", null, earlier);
        }

        // Brown pawn on 23, white pawn on 28, white to move; 28 jumps 23 to 19, taking brown's
        // last piece.
        position("00000 00000 00000 00000 00-00 00100 00000 00000 00000 00000", true);
        tap(28);
        tap(19);

        Dialog dialog = dialogSaying(R.string.you_won);
        assertTrue(shadowOf(game.soundPool).wasResourcePlayed(R.raw.sound_win));
        assertArrayEquals(new int[]{1, 1, 0, 0}, stats());
        try (SQLiteDatabase db = database();
             Cursor games = db.query("GAMES", new String[]{"NUMBER", "NAME", "WHITE", "BROWN", "BOARD"},
                     "NUMBER = ?", new String[]{"2"}, null, null, null)) {
            assertTrue(games.moveToFirst());
            assertEquals("Partia #2", games.getString(1));
            // x marks a capture and # ends each move.
            assertEquals("28x19#", games.getString(2));
            assertEquals(game.brownHistory, games.getString(3));
            assertEquals(game.boardCode, games.getString(4));
        }

        // txtclose dismisses the dialog and returns to the launcher.
        dialog.findViewById(R.id.txtclose).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(MainActivity.class.getName(), startedActivity());
    }

    @Test
    public void losingTheLastWhitePieceLosesAndTheDialogOffersANewGame() {
        // Brown pawn on 26, white pawn on 37; moving 37 to 31 lets 26 jump it and land on 37.
        position("00000 00000 00000 00000 00000 -0000 00000 01000 00000 00000", true);
        tap(37);
        tap(31);
        // 1400 ms: a second before the computer moves, then 400 ms for its single hop.
        idle(1400);

        Dialog dialog = dialogSaying(R.string.you_lost);
        assertTrue(shadowOf(game.soundPool).wasResourcePlayed(R.raw.sound_lost));
        assertArrayEquals(new int[]{1, 0, 0, 1}, stats());

        // button1w finishes this game and starts a new GameActivity.
        dialog.findViewById(R.id.button1w).performClick();
        assertTrue(game.isFinishing());
        assertEquals(GameActivity.class.getName(), startedActivity());
    }

    @Test
    public void queenMovesWithoutACaptureCountToADrawAtTheTwentyFifth() {
        position("=0000 00000 00000 00000 00000 00000 00000 00000 00000 20000", true);
        // 23 plus white's queen move gives 24, shown as a toast with no dialog; brown's queen
        // reply a second later makes 25 and the game ends drawn.
        game.drawCounter = 23;
        tap(46);
        tap(41);
        assertEquals(game.getString(R.string.moves_to_draw, 24), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        idle(1000);
        assertEquals(25, game.drawCounter);
        dialogSaying(R.string.you_drew);
        assertArrayEquals(new int[]{1, 0, 1, 0}, stats());
    }

    @Test
    public void brownWithNoMoveLosesAfterTwoAndAHalfSeconds() {
        // Brown's only pawn, on 5, is blocked: 10 is white and 14, beyond it, is white too; white
        // plays 50 to 45.
        position("0000- 00001 00010 00000 00000 00000 00000 00000 00000 00001", true);
        tap(50);
        tap(45);
        // A second after white's move there is still no dialog; the win appears by 3.5 s in all.
        idle(1000);
        assertNull(ShadowDialog.getLatestDialog());

        idle(2500);
        dialogSaying(R.string.you_won);
        assertArrayEquals(new int[]{1, 1, 0, 0}, stats());
    }

    @Test
    public void aFailingDatabaseGivesAToastInsteadOfACrash() {
        try (SQLiteDatabase db = database()) {
            // With STATS gone, the game's write to it fails and must end in a toast.
            db.execSQL("DROP TABLE STATS");
        }
        position("00000 00000 00000 00000 00-00 00100 00000 00000 00000 00000", true);
        tap(28);
        tap(19);

        assertEquals(game.getString(R.string.database_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksBeforeLeavingTheGame() {
        game.onBackPressed();
        Dialog dialog = dialogSaying(R.string.want_to_exit);
        dialog.findViewById(R.id.txtclose).performClick();
        assertFalse(dialog.isShowing());

        game.onBackPressed();
        dialog = dialogSaying(R.string.want_to_exit);
        dialog.findViewById(R.id.button2w).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        game.onBackPressed();
        dialog = dialogSaying(R.string.want_to_exit);
        dialog.findViewById(R.id.button1w).performClick();
        assertTrue(game.isFinishing());
        assertEquals(MainActivity.class.getName(), startedActivity());
    }
}
