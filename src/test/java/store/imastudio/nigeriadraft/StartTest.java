/*
 * Starts whatever activity the manifest names as launcher, taps play, then builds GameActivity
 * from the captured intent, drains the main looper and reads the opening board.
 */
package store.imastudio.nigeriadraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import store.imastudio.nigeriadraft.gameMechanics.GameActivity;

/** Job 1, and the README's start command: the launcher opens, its button opens a game. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensAGameWithBothArmiesInPlace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Going through the package manager ties the test to the manifest, not to MainActivity by
        // name.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

        main.findViewById(R.id.play).performClick();
        // Robolectric records the intent instead of starting anything, so the game is built from
        // it by hand.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());

        GameActivity game = Robolectric.buildActivity(GameActivity.class, started).setup().get();
        // Runs work the game posted while starting, before the board is read.
        shadowOf(Looper.getMainLooper()).idle();

        GridLayout board = game.findViewById(R.id.board);
        // A ten by ten grid of tiles; the fifty playable ones have ids 1 to 50, which
        // findViewById(square) relies on.
        assertEquals(100, board.getChildCount());
        StringBuilder shown = new StringBuilder();
        for (int square = 1; square <= 50; square++) {
            BitmapDrawable piece = (BitmapDrawable) game.findViewById(square).getBackground();
            shown.append(piece == null ? "0" : square <= 20 ? "b" : "w");
            // Only the starting rows are checked: brown pawns on 1 to 20, white on 31 to 50; 21 to
            // 30 are just logged.
            if (square <= 20 || square > 30) {
                int expected = square <= 20 ? R.drawable.brown_pawn : R.drawable.white_pawn;
                assertEquals(expected, shadowOf(piece).getCreatedFromResId());
            }
        }
        System.out.println("Board after start, squares 1 to 50: " + shown);
        assertTrue(board.getWidth() > 0);
    }
}
