/*
 * Runs a game of draughts on a 10 by 10 board between a player who moves the white pieces by
 * tapping and the computer, which moves brown, with sounds, dialogs and Unity Ads interstitials.
 * The 50 dark squares are numbered 1 to 50 row by row: squares holds each square's piece value,
 * whitePieces and brownPieces hold the pieces, and tiles holds the views drawn from them. Each
 * real turn ends in endTurn and refreshBoard, which checks for the end of the game and then, in
 * findCaptures, builds every capturing piece's tree of capture chains; on brown's turn it also
 * runs the computer's search and plays the chosen move after a delay. The search plays each
 * candidate on the live board, tests white's reply and restores the position from a snapshot, so
 * real play and simulation share most fields, and aiSearch tells the two apart. Finished games are
 * counted in the STATS table and stored in the GAMES table.
 */
package store.imastudio.nigeriadraft.gameMechanics;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.Random;

import store.imastudio.nigeriadraft.MainActivity;
import store.imastudio.nigeriadraft.R;
import store.imastudio.nigeriadraft.ai.AiSnapshot;
import store.imastudio.nigeriadraft.ai.MoveOption;
import store.imastudio.nigeriadraft.database.DatabaseHelper;

public class GameActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One pool with up to five streams plays every effect; each int below is the id that load
     * returned for one sound, which play takes. soundTake and soundTakeAlt load the same file.
     */
    SoundPool soundPool;
    int soundSelect;
    int soundAiMove;
    int soundTake;
    int soundQueen;
    int soundWin;
    int soundLose;
    int soundTakeAlt;
    int soundButton;

    // Reklamy Unity
    // Id gry dla Unity Ads
    String unityGameId;
    // The listener registered in onCreate, removed again in onDestroy.
    AdsListener adsListener;
    // tryb testowy, wyświetlane są filmiki testowe
    Boolean testMode = false;
    // ładowanie reklam osobno dla każdego placementu
    Boolean perPlacementLoad = true;
    // nazwa bannera
    String bannerPlacement = "Banner_Android";
    // nazwa placementu Interstitial w usłudze Unity Ads
    private String interstitialPlacement;
    private String adsGameId;

    GridLayout board;
    /**
     * Views of the playable squares, indexed by square number minus 1; each view's id is its
     * square number, which onClick and highlightPossibleMoves turn back into an index with
     * tileOffset.
     */
    View[] tiles = new View[50];
    /**
     * Board contents indexed by square number minus 1: piece is 1 for a white pawn, 2 for a white
     * queen, -1 and -2 for the brown ones and 0 for an empty square, as refreshBoard draws them.
     */
    Coordinate[] squares = new Coordinate[50];
    /**
     * Piece whose moves are offered or played. makeMove does nothing while it is null, endTurn
     * sets it back to null, and locateDiagonals writes to it instead of currentPiece whenever it
     * is set.
     */
    GameState selectedPiece;
    /**
     * 19 diagonals in ascending order. Entries 0 to 8 rise to the right and 9 to 18 fall to the
     * right, and every square lies on exactly one of each group.
     */
    int[][] diagonals = new int[19][];
    /**
     * Live lists of each side's pieces; removePiece takes captured pieces out, and the game ends
     * when one list is empty.
     */
    ArrayList<GameState> whitePieces = new ArrayList<>();
    ArrayList<GameState> brownPieces = new ArrayList<>();
    /**
     * Squares the selected piece may go to; makeMove plays a square only if it is listed here, so
     * every caller fills this list before calling makeMove.
     */
    ArrayList<Integer> possibleMoves = new ArrayList<>();
    /**
     * True while the player, who has white, is to move; endTurn flips it.
     */
    boolean whiteTurn = true;
    /**
     * Set by expandCaptures when a piece of the side to move can capture, and cleared by endTurn;
     * while it is set, findMoves offers only the next squares of capture chains and the notation
     * writes x.
     */
    boolean chainCapture = false;
    /**
     * Number of hops already made in the capture being played; findMoves uses it as the index into
     * each chain.
     */
    int captureCount = 0;
    /**
     * Run of queen moves without a capture; reaching 25 ends the game as a draw.
     */
    int drawCounter = 0;
    /**
     * Non-null while the computer's search runs and until its chosen move has been played;
     * makeMove, endTurn, recordNotation, updateDrawCounter and removePiece check it to tell
     * simulated moves from real ones.
     */
    AiSnapshot aiSearch = null;
    /**
     * Move notation for each side; endTurn ends every recorded turn with '#'. Both strings are
     * saved with the game.
     */
    String whiteHistory = "";
    String brownHistory = "";
    /**
     * Board after each real turn: one symbol per square and '#', so 51 characters per turn; the
     * opening position is 20 '-', 10 '0', 20 '1' and '#'.
     */
    String boardCode = "";
    /**
     * Added to a view id, which is a square number, to get that square's index in squares.
     */
    int tileOffset = -1;
    /**
     * Piece whose capture tree is being built; the expand, extend, scan and collect methods read
     * and write its tree and its diagonals.
     */
    GameState currentPiece;
    /**
     * Index in the three chain lists below of the next hop of the computer's capture.
     */
    int pathIndex = 0;
    /**
     * True while hops of the computer's capture are still to come; onClick ignores taps meanwhile.
     */
    Boolean multiJump = false;
    /**
     * The computer's capture, queued for playChainMoves: landing squares in order, with the moving
     * piece and the currentPiece for each hop at the same index in the next two lists.
     */
    ArrayList<Integer> chainTargets = new ArrayList<>();
    ArrayList<GameState> chainFromPieces = new ArrayList<>();
    ArrayList<GameState> chainSourcePieces = new ArrayList<>();
    /**
     * Taps on pieces that had no move since the last hint.
     */
    int hintCount = 0;
    /**
     * Square the computer's piece left, painted by clearMovedTiles.
     */
    ArrayList<Integer> movedTiles = new ArrayList<>();
    /**
     * Whether the last search produced a move to play; set in the delayed step of findCaptures.
     */
    Boolean aiHasMoves = false;

    /**
     * Sets up ads, sounds and the fixed table of diagonals, then builds the board views once the
     * layout is done and places the pieces.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        unityGameId = "YOUR_UNITY_GAME_ID";
        UnityAds.initialize(this, unityGameId , null, testMode, perPlacementLoad);

        // Ustawienie AdsListener jako listener
        adsListener = new AdsListener();
        UnityAds.addListener(adsListener);

        adsGameId = "YOUR_UNITY_GAME_ID";
        UnityAds.initialize(this, adsGameId, testMode);

        setContentView(R.layout.activity_game);

        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        soundSelect = soundPool.load(this, R.raw.sound_wooden_figure, 1);
        soundAiMove = soundPool.load(this, R.raw.sound_wooden_figure_ii, 1);
        soundTake = soundPool.load(this, R.raw.sound_taking, 1);
        soundQueen = soundPool.load(this, R.raw.sound_queen, 1);
        soundWin = soundPool.load(this, R.raw.sound_win, 1);
        soundLose = soundPool.load(this, R.raw.sound_lost, 1);
        soundTakeAlt = soundPool.load(this, R.raw.sound_taking, 1);
        soundButton = soundPool.load(this, R.raw.letter_button_touch, 1);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        board = findViewById(R.id.board);

        // Square 33, for example, lies on diagonals[5] at index 4 and on diagonals[13] at index 5.
        diagonals[0] = new int[]{1, 6};
        diagonals[1] = new int[]{2, 7, 11, 16};
        diagonals[2] = new int[]{3, 8, 12, 17, 21, 26};
        diagonals[3] = new int[]{4, 9, 13, 18, 22, 27, 31, 36};
        diagonals[4] = new int[]{5, 10, 14, 19, 23, 28, 32, 37, 41, 46};
        diagonals[5] = new int[]{15, 20, 24, 29, 33, 38, 42, 47};
        diagonals[6] = new int[]{25, 30, 34, 39, 43, 48};
        diagonals[7] = new int[]{35, 40, 44, 49};
        diagonals[8] = new int[]{45, 50};
        diagonals[9] = new int[]{46};
        diagonals[10] = new int[]{36, 41, 47};
        diagonals[11] = new int[]{26, 31, 37, 42, 48};
        diagonals[12] = new int[]{16, 21, 27, 32, 38, 43, 49};
        diagonals[13] = new int[]{6, 11, 17, 22, 28, 33, 39, 44, 50};
        diagonals[14] = new int[]{1, 7, 12, 18, 23, 29, 34, 40, 45};
        diagonals[15] = new int[]{2, 8, 13, 19, 24, 30, 35};
        diagonals[16] = new int[]{3, 9, 14, 20, 25};
        diagonals[17] = new int[]{4, 10, 15};
        diagonals[18] = new int[]{5};

        // The cells are built in a posted task so that it runs after the board has been laid out;
        // before that, getWidth and getHeight return 0 and every cell would be empty.
        board.post(new Runnable() {
            @Override
            public void run() {
                int width = board.getWidth();
                int height = board.getHeight();
                int next = 0;

                View[] squareTiles = new View[100];

                // Cell i sits in row i / 10 and column i % 10. Cells whose row and column parity
                // match are light, so row 0 has its dark cells in columns 1, 3, 5, 7 and 9 and row
                // 1 in columns 0, 2, 4, 6 and 8, and the dark cells are numbered 1 to 50 in
                // reading order.
                for (int i = 0; i < 100; i++) {
                    squareTiles[i] = new View(GameActivity.this);
                    squareTiles[i].setLayoutParams(new LinearLayout.LayoutParams(width / 10, height / 10));

                    // jasne pola są tylko tłem, ciemne stają się 50 polami gry
                    if (i % 2 == 0 && (i / 10) % 2 == 0 || i % 2 != 0 && (i / 10) % 2 != 0) {
                        squareTiles[i].setBackgroundColor(getResources().getColor(R.color.whiteTile));
                    } else {
                        tiles[next] = squareTiles[i];
                        // The id is the square number, 1 to 50, which onClick reads back.
                        tiles[next].setId(next + 1);

                        tiles[next].setOnClickListener(GameActivity.this);

                        next++;
                    }

                    board.addView(squareTiles[i]);
                }

                // initBoard draws on tiles, so it runs only after all 50 tiles exist.
                initBoard();
            }

        });
    }

    /**
     * Places brown pawns on squares 1 to 20 and white pawns on 31 to 50 in the lists and in
     * squares, writes the opening position into boardCode and draws it. Index 0 of whitePieces is
     * square 50 and index 0 of brownPieces is square 1. Everything is appended, not replaced.
     */
    public void initBoard() {
        for (int i = 0; i < 20; i++) {
            whitePieces.add(new GameState(50 - i, true));
            brownPieces.add(new GameState(i + 1, false));
        }

        for (int i = 0; i < 50; i++) {
            if (i >= 0 && i < 20) {
                squares[i] = new Coordinate(i + 1, -1);
                boardCode += "-";
            } else if (i >= 30 && i < 50) {
                squares[i] = new Coordinate(i + 1, 1);
                boardCode += "1";
            } else {
                squares[i] = new Coordinate(i + 1, 0);
                boardCode += "0";
            }
        }

        boardCode += "#";

        refreshBoard();
    }

    /**
     * Draws every tile from squares, then either ends the game or prepares the next turn with
     * findCaptures, which also starts the computer's move when brown is to play. endTurn calls it
     * after each real move.
     */
    private void refreshBoard() {
        for (int i = 0; i < tiles.length; i++) {
            if (squares[i].piece == 1) {
                tiles[i].setBackgroundResource(R.drawable.white_pawn);
            } else if (squares[i].piece == -1) {
                tiles[i].setBackgroundResource(R.drawable.brown_pawn);
            } else if (squares[i].piece == 2) {
                tiles[i].setBackgroundResource(R.drawable.white_queen);
            } else if (squares[i].piece == -2) {
                tiles[i].setBackgroundResource(R.drawable.brown_queen);
            } else {
                tiles[i].setBackgroundResource(0);
            }
        }

        if (checkGameOver()) return;

        findCaptures();
    }

    /**
     * onClick calls this for every white piece with the tapped square number, so only the piece
     * standing on id is selected and gets its moves found, while the alpha reset on the first line
     * runs for every piece's tile. When the selected piece has no move a toast appears, and every
     * third such tap also shows the textViewinfo hint for 10000 ms.
     */
    private void selectPiece(GameState piece, int id) {
        tiles[piece.square - 1].getBackground().setAlpha(255);

        if (piece.square == id) {
            if (whiteTurn) {
                if (!piece.queen) {
                    tiles[piece.square - 1].setBackgroundResource(R.drawable.white_pawn);
                } else {
                    tiles[piece.square - 1].setBackgroundResource(R.drawable.white_queen);
                }
            } else {
                if (!piece.queen) {
                    tiles[piece.square - 1].setBackgroundResource(R.drawable.brown_pawn);
                } else {
                    tiles[piece.square - 1].setBackgroundResource(R.drawable.brown_queen);
                }
            }

            tiles[piece.square - 1].getBackground().setAlpha(255);

            selectedPiece = piece;

            findMoves(piece);

            if (possibleMoves.size() == 0) {
                Toast.makeText(this, R.string.another_pawn_to_move, Toast.LENGTH_SHORT).show();

                hintCount++;
                if (hintCount >= 3) {
                    hintCount = 0;

                    soundPool.play(soundButton, 1, 1, 0, 0, 1);
                    final TextView view = findViewById(R.id.textViewinfo);

                    view.setVisibility(View.VISIBLE);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            view.setVisibility(View.GONE);
                        }
                    }, 10000);
                }
            }
        }
    }

    /**
     * Repaints every empty square in the plain board colour, which also removes earlier highlights
     * and the mark left by clearMovedTiles, then paints the squares in possibleMoves.
     */
    private void highlightPossibleMoves() {
        for (View tile : tiles) {
            if (squares[tile.getId() + tileOffset].piece == 0) {
                tile.setBackgroundColor(getResources().getColor(R.color.brownTile));
            }

            for (Integer move : possibleMoves) {
                if (tile.getId() == move) {
                    tile.setBackgroundColor(getResources().getColor(R.color.possibleMove));
                }
            }
        }
    }

    /**
     * Ends the game when a side has no pieces left or drawCounter has reached 25. For the player,
     * no white pieces is a loss, no brown pieces a win and anything else a draw. It shows the
     * matching dialog and an ad, adds one to that counter and to PLAYED, and stores the game in
     * GAMES. It returns true whenever the game has ended, even if the database part failed, so
     * refreshBoard stops before findCaptures.
     */
    public boolean checkGameOver() {
        if (whitePieces.size() == 0 || brownPieces.size() == 0 || drawCounter == 25) {
            try {
                DatabaseHelper dbHelper = new DatabaseHelper(this);
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                Cursor cursor = db.query("STATS",
                        new String[]{"PLAYED", "WON", "DRAWN", "LOST"},
                        null, null, null, null, null);

                // The counters come from the first row read; update with a null where clause then
                // writes the new values to every row of STATS.
                cursor.moveToFirst();

                ContentValues values = new ContentValues();

                if (whitePieces.size() == 0) {
                    values.put("LOST", cursor.getInt(3) + 1);

                    soundPool.play(soundLose, 1, 1, 0, 0, 1);

                    // The dialog ignores touches outside it; X opens the main screen, button1w
                    // finishes this activity and starts a new game, and any dismissal plays the
                    // button sound. The other two outcomes build the same dialog with their own
                    // layout.
                    final Dialog dialog = new Dialog(this);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContentView(R.layout.youlost);
                    TextView view = dialog.findViewById(R.id.txtclose);
                    view.setText("X");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            startActivity(new Intent(GameActivity.this, MainActivity.class));
                        }
                    });

                    Button btn1 = dialog.findViewById(R.id.button1w);
                    btn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            finish();
                            startActivity(new Intent(GameActivity.this, GameActivity.class));
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            soundPool.play(soundButton, 1, 1, 0, 0, 1);
                        }
                    });
                    dialog.show();
                    showAd();
                } else if (brownPieces.size() == 0) {
                    values.put("WON", cursor.getInt(1) + 1);

                    soundPool.play(soundWin, 1, 1, 0, 0, 1);

                    final Dialog dialog = new Dialog(this);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContentView(R.layout.youwinpanel);
                    TextView view = dialog.findViewById(R.id.txtclose);
                    view.setText("X");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            startActivity(new Intent(GameActivity.this, MainActivity.class));
                        }
                    });

                    Button btn1 = dialog.findViewById(R.id.button1w);
                    btn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            finish();
                            startActivity(new Intent(GameActivity.this, GameActivity.class));
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            soundPool.play(soundButton, 1, 1, 0, 0, 1);
                        }
                    });
                    dialog.show();
                    showAd();
                } else if (drawCounter == 25) {
                    values.put("DRAWN", cursor.getInt(2) + 1);

                    final Dialog dialog = new Dialog(this);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContentView(R.layout.youdrew);
                    TextView view = dialog.findViewById(R.id.txtclose);
                    view.setText("X");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            startActivity(new Intent(GameActivity.this, MainActivity.class));
                        }
                    });

                    Button btn1 = dialog.findViewById(R.id.button1w);
                    btn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            finish();
                            startActivity(new Intent(GameActivity.this, GameActivity.class));
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            soundPool.play(soundButton, 1, 1, 0, 0, 1);
                        }
                    });
                    dialog.show();
                    showAd();
                }

                values.put("PLAYED", cursor.getInt(0) + 1);
                db.update("STATS", values, null, null);

                // The new game's number is one more than the rows already in GAMES; with 4 stored
                // games it is 5, named "Partia #5".
                long count = DatabaseUtils.queryNumEntries(db, "GAMES");
                count++;

                ContentValues games = new ContentValues();
                games.put("NUMBER", count);
                games.put("NAME", "Partia #" + count);
                games.put("WHITE", whiteHistory);
                games.put("BROWN", brownHistory);
                games.put("BOARD", boardCode);

                db.insert("GAMES", null, games);

                cursor.close();
                db.close();
            } catch (SQLiteException e) {
                // A database error only shows a toast; the game still counts as over and the
                // method returns true.
                Toast.makeText(GameActivity.this, R.string.database_unavailable, Toast.LENGTH_SHORT).show();
            }

            return true;
        }

        return false;
    }

    /**
     * Builds the capture tree of every piece of the side to move, with currentPiece pointing at
     * each piece in turn, and keeps only each piece's longest chains. pruneShorterTrees then drops
     * the trees of pieces whose best chain is shorter than the longest found, so only the longest
     * captures can be played: if one piece can take 2 and another 1, longestChain is 2 and only
     * the first keeps its tree.
     */
    private void findCaptures() {
        int longestChain = 0;

        ArrayList<GameState> sidePieces;

        if (whiteTurn) {
            sidePieces = whitePieces;
        } else {
            sidePieces = brownPieces;
        }

        for (GameState piece : sidePieces) {
            // A new tree rooted at the piece's square replaces the one from the previous turn;
            // expandCaptures sets it to null if it still has a single node.
            piece.captureTree = new Board(piece.square);

            currentPiece = piece;

            if (whiteTurn) {
                expandCaptures(piece.square, -1);
            } else {
                expandCaptures(piece.square, 1);
            }

            if (chainCapture && currentPiece.captureTree != null) {
                pruneChains();

                // Pieces with a shorter best chain lose their tree in pruneShorterTrees.
                if (currentPiece.captureTree.longestChain >= longestChain) {
                    longestChain = currentPiece.captureTree.longestChain;
                }
            }
        }

        pruneShorterTrees(longestChain);

        // During the search's test of white's reply (white to move, aiSearch set), white's longest
        // chain is stored as the option's length for selectBestOptions. On brown's real turn (no
        // search yet) the search runs and its move follows 1000 ms later. In any other case
        // nothing more happens, which keeps the findCaptures call inside runAiSearch, made on
        // brown's turn with aiSearch already set, from starting a second search.
        if (whiteTurn && aiSearch != null) {
            aiSearch.currentOption.length = longestChain;
        } else if (!whiteTurn && aiSearch == null) {
            runAiSearch();

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (aiSearch != null) {
                        // No options at all, or none kept by selectBestOptions, means brown cannot
                        // move: after a further 2500 ms brownPieces is emptied, so checkGameOver
                        // records a win for the player.
                        if (aiSearch.options.size() == 0 || aiSearch.bestOptions.size() == 0) {
                            aiHasMoves = false;

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    brownPieces.clear();

                                    checkGameOver();
                                }
                            }, 2500);
                        } else {
                            aiHasMoves = true;
                        }
                    }

                    if (aiHasMoves) {
                        // One of the best options, which are rated alike, is picked at random.
                        int random = new Random().nextInt(aiSearch.bestOptions.size());
                        MoveOption option = aiSearch.bestOptions.get(random);

                        // applySnapshot restores the position saved before the search and sets
                        // whiteTurn to false, so the chosen move is played as brown.
                        applySnapshot();

                        selectedPiece = option.piece;

                        // A simple move has one square. It is put into possibleMoves so that
                        // makeMove accepts it, and aiSearch is cleared before endTurn so the turn
                        // is recorded and the board redrawn. clearMovedTiles runs after endTurn so
                        // that refreshBoard does not erase the mark on the square the piece left.
                        if (!option.capture) {
                            movedTiles.add(selectedPiece.square);
                            soundPool.play(soundAiMove, 1, 1, 0, 0, 1);

                            chainCapture = false;

                            possibleMoves.add(option.squares.get(0));
                            makeMove(option.squares.get(0));

                            aiSearch = null;

                            endTurn();
                            clearMovedTiles();
                        } else {
                            // A capture is queued hop by hop in the three parallel lists and
                            // played by playChainMoves, but only while multiJump is false.
                            chainCapture = true;

                            if (!multiJump) {
                                for (Integer square : option.squares) {
                                    chainTargets.add(square);
                                    chainFromPieces.add(selectedPiece);
                                    chainSourcePieces.add(currentPiece);
                                }

                                playChainMoves();
                            }
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * Plays the queued capture one hop every 400 ms, each hop as a full turn through makeMove and
     * endTurn, and schedules itself again until the last square; then the queues and counters are
     * reset. The first hop writes the start square into the notation. Each later hop first undoes
     * what the previous endTurn did, flipping the turn back and dropping brown's trailing '#', and
     * sets captureCount above 0, so only x and the square are added: chain 21, 32 from square 12
     * gives 12x21# and then 12x21x32#.
     */
    public void playChainMoves() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (pathIndex != 0) {
                    soundPool.play(soundTake, 1, 1, 0, 0, 1);
                    captureCount = chainTargets.size() - 1;
                    possibleMoves.clear();
                    whiteTurn = !whiteTurn;
                    // Its "#" closed brown's notation too; the capture goes on in the same move.
                    brownHistory = brownHistory.substring(0, brownHistory.length() - 1);
                    chainCapture = true;
                    // The piece and currentPiece are taken back from the queues because endTurn
                    // set selectedPiece to null after the previous hop.
                    selectedPiece = chainFromPieces.get(pathIndex);
                    currentPiece = chainSourcePieces.get(pathIndex);
                    movedTiles.add(selectedPiece.square);
                    possibleMoves.add(chainTargets.get(pathIndex));
                    makeMove(chainTargets.get(pathIndex));
                    aiSearch = null;

                    endTurn();
                    clearMovedTiles();
                }

                if (pathIndex == 0) {
                    movedTiles.add(selectedPiece.square);
                    soundPool.play(soundTake, 1, 1, 0, 0, 1);
                    // The first hop writes the start square.
                    captureCount = 0;
                    possibleMoves.add(chainTargets.get(pathIndex));
                    makeMove(chainTargets.get(pathIndex));
                    aiSearch = null;

                    endTurn();
                    clearMovedTiles();
                }

                // After the last hop the queues are emptied, so the test below clears multiJump
                // and taps are accepted again; otherwise the next hop is scheduled.
                if (pathIndex >= chainTargets.size() - 1) {
                    pathIndex = 0;
                    captureCount = 0;

                    chainTargets.clear();
                    chainFromPieces.clear();
                    chainSourcePieces.clear();
                } else {
                    pathIndex++;

                    playChainMoves();
                }

                if (chainTargets.size() - 1 > 0) {
                    multiJump = true;
                } else {
                    multiJump = false;
                }
            }
        }, 400);
    }

    /**
     * Builds the search snapshot from new Coordinate objects, one made from each source entry, in
     * a new array that always has 50 entries; applySnapshot reads the saved piece values back
     * after moves have been tried on the live board.
     */
    private static Coordinate[] copySquares(Coordinate[] source) {
        Coordinate[] squares = new Coordinate[50];

        for (int i = 0; i < source.length; i++) {
            squares[i] = new Coordinate(source[i]);
        }

        return squares;
    }

    /**
     * New GameState objects, one made from each source piece, in a new list; applySnapshot
     * compares them with the live brown pieces by index.
     */
    private static ArrayList<GameState> copyPieces(ArrayList<GameState> source) {
        ArrayList<GameState> pieces = new ArrayList<>();

        for (int i = 0; i < source.size(); i++) {
            pieces.add(new GameState(source.get(i)));
        }

        return pieces;
    }

    private static ArrayList<Integer> copyIntegers(ArrayList<Integer> source) {
        ArrayList<Integer> integers = new ArrayList<>();

        for (int i = 0; i < source.size(); i++) {
            integers.add(source.get(i));
        }

        return integers;
    }

    /**
     * Chooses the computer's move. A snapshot of the board and of both piece lists is taken,
     * findCaptures builds brown's capture trees, collectCaptures turns them (or, with no capture,
     * the simple moves) into options, applyOptions tries each option against white's reply, and
     * selectBestOptions keeps the best. searchDone then lets recordNotation and updateDrawCounter
     * act again when the chosen move is played.
     */
    private void runAiSearch() {
        if (aiSearch == null) {
            aiSearch = new AiSnapshot(copySquares(squares), copyPieces(whitePieces), copyPieces(brownPieces));
        }

        findCaptures();
        collectCaptures(brownPieces, aiSearch);

        applyOptions();
        selectBestOptions();

        aiSearch.searchDone = true;
    }

    /**
     * Each remaining chain of a piece with a capture tree becomes a capture option listing its
     * landing squares. A piece without a tree gets one single-square option per simple move, in
     * the reverse of the order findMoves listed them. When any capture exists, chainCapture is
     * set, so findMoves gives nothing to pieces without a tree and only capture options are made.
     * selectedPiece is set first because findMoves and addQueenMoves read it.
     */
    private void collectCaptures(ArrayList<GameState> pieces, AiSnapshot aiSearch) {
        ArrayList<Integer> chainMoves = new ArrayList<>();

        for (GameState piece : pieces) {
            if (piece.captureTree != null) {
                selectedPiece = piece;

                for (ArrayList<Integer> chainSquares : selectedPiece.captureTree.chains) {
                    for (int j = 0; j < chainSquares.size(); j++) {
                        chainMoves.add(chainSquares.get(j));
                    }

                    // Each option gets its own copy of the squares, because chainMoves is cleared
                    // and reused.
                    aiSearch.options.add(new MoveOption(piece, copyIntegers(chainMoves), true));
                    chainMoves.clear();
                }
            } else {
                selectedPiece = piece;

                findMoves(piece);

                if (possibleMoves.size() > 0) {
                    for (int i = 1; i <= possibleMoves.size(); i++) {
                        chainMoves.add(possibleMoves.get(possibleMoves.size() - i));
                        aiSearch.options.add(new MoveOption(piece, copyIntegers(chainMoves), false));
                        chainMoves.clear();
                    }

                    possibleMoves.clear();
                }
            }
        }
    }

    /**
     * Tries every option on the live board: makeMove plays it (a capture one landing square at a
     * time), endTurn promotes and hands the turn to white without recording or redrawing, and
     * findCaptures looks for white captures. continuesChain records whether white could capture
     * next, and length, set in findCaptures, how long white's best capture is. applySnapshot then
     * restores the position, and removedPieces is cleared for the next option.
     */
    private void applyOptions() {
        for (MoveOption option : aiSearch.options) {
            aiSearch.currentOption = option;

            if (!aiSearch.currentOption.capture) {
                possibleMoves.add(aiSearch.currentOption.squares.get(0));

                selectedPiece = aiSearch.currentOption.piece;
                makeMove(aiSearch.currentOption.squares.get(0));

                possibleMoves.clear();
            } else {
                for (Integer square : aiSearch.currentOption.squares) {
                    possibleMoves.add(square);

                    selectedPiece = aiSearch.currentOption.piece;
                    makeMove(square);

                    possibleMoves.clear();
                }
            }

            endTurn();
            // White's simulated reply: its capture trees set chainCapture and the option's length.
            findCaptures();

            if (chainCapture) {
                aiSearch.currentOption.continuesChain = true;
            } else {
                aiSearch.currentOption.continuesChain = false;
            }

            applySnapshot();
            aiSearch.removedPieces.clear();
        }
    }

    /**
     * Prefers options after which white has no capture. If every option allows one, it keeps the
     * options whose longest white capture is shortest: with lengths 3, 1 and 1 the minimum is 1,
     * and both options of length 1 are kept.
     */
    private void selectBestOptions() {
        for (MoveOption option : aiSearch.options) {
            if (!option.continuesChain) {
                aiSearch.bestOptions.add(option);
            }
        }

        if (aiSearch.bestOptions.size() == 0) {
            int shortestChain = 21;

            for (MoveOption option : aiSearch.options) {
                if (option.length <= shortestChain) {
                    shortestChain = option.length;
                }
            }

            for (MoveOption option : aiSearch.options) {
                if (option.length <= shortestChain) {
                    aiSearch.bestOptions.add(option);
                }
            }
        }
    }

    /**
     * Undoes simulated moves. Each square's piece value is copied back from the snapshot. White
     * pieces removed during the simulation are put back at their logged index, or appended when
     * the list is now shorter than that index. Each brown piece whose square differs from its
     * saved copy at the same index gets its square, queen flag and diagonals back; this loop
     * changes nothing when the two brown lists differ in size. whiteTurn is forced to false
     * because only brown's moves are simulated.
     */
    public void applySnapshot() {
        whiteTurn = false;

        for (int i = 0; i < squares.length; i++) {
            squares[i].piece = aiSearch.squares[i].piece;
        }

        if (aiSearch.whitePieces.size() != whitePieces.size()) {
            for (int i = 0; i < aiSearch.removedPieces.size(); i++) {
                if (whitePieces.size() - 1 < aiSearch.removedIndices.get(i)) {
                    whitePieces.add(aiSearch.removedPieces.get(i));
                } else {
                    whitePieces.add(aiSearch.removedIndices.get(i), aiSearch.removedPieces.get(i));
                }
            }
        }

        for (int i = 0; i < aiSearch.brownPieces.size(); i++) {
            if (aiSearch.brownPieces.size() == brownPieces.size()) {
                if (brownPieces.get(i).square != aiSearch.brownPieces.get(i).square) {
                    brownPieces.get(i).square = aiSearch.brownPieces.get(i).square;
                    brownPieces.get(i).queen = aiSearch.brownPieces.get(i).queen;
                    brownPieces.get(i).risingDiagonal = aiSearch.brownPieces.get(i).risingDiagonal;
                    brownPieces.get(i).fallingDiagonal = aiSearch.brownPieces.get(i).fallingDiagonal;
                }
            }
        }
    }

    /**
     * One level of the capture search from square. The tree's depth is raised, then every capture
     * from here is added through extendCaptureChain, which calls this method again from each
     * landing square. A tree that still has one node afterwards is dropped; otherwise chainCapture
     * is set and extendCaptureChain(0, 0, 0) moves head back up one level, first storing the path
     * if head is a leaf.
     */
    private void expandCaptures(int square, int opponent) {
        currentPiece.captureTree.depth++;

        if (!currentPiece.queen) {
            // rowParity is 0 on rows 0, 2, 4, 6 and 8 and 1 on the others, and neighbour numbers
            // shift by it: the upper neighbours of 33 (row 6) are 29 and 28, those of 18 (row 3)
            // are 13 and 12.
            int rowParity = ((square - 1) / 5) % 2;

            addUpwardJumps(square, rowParity, opponent);
            // opponent is the value of the opponent's pawns, opponent * 2 that of its queens. Pawns
            // capture over either, forwards and backwards.
            addUpwardJumps(square, rowParity, opponent * 2);

            addDownwardJumps(square, rowParity, opponent);
            addDownwardJumps(square, rowParity, opponent * 2);
        } else {
            scanCaptures(square);
        }

        if (currentPiece.captureTree.nodes.size() == 1) {
            currentPiece.captureTree = null;
        } else {
            chainCapture = true;

            extendCaptureChain(0, 0, 0);
        }
    }

    /**
     * Pawn captures towards lower numbers: over square - 4 - rowParity to square - 9, or over
     * square - 5 - rowParity to square - 11, when the jumped square holds opponent and the landing
     * square is empty. square > 10 keeps the landing on the board, and the modulo tests skip the
     * right edge (square % 5 == 0) and the left edge ((square - 1) % 5 == 0), where a jump would
     * land on another row. From 33: over 29 to 24, or over 28 to 22.
     */
    private void addUpwardJumps(int square, int rowParity, int opponent) {
        if (square > 10) {
            if (square % 5 != 0) {
                if (squares[square - 1 - 4 - rowParity].piece == opponent) {
                    if (squares[square - 1 - 9].piece == 0) {
                        extendCaptureChain(square, square - 9, square - 4 - rowParity);
                    }
                }
            }

            if ((square - 1) % 5 != 0) {
                if (squares[square - 1 - 5 - rowParity].piece == opponent) {
                    if (squares[square - 1 - 11].piece == 0) {
                        extendCaptureChain(square, square - 11, square - 5 - rowParity);
                    }
                }
            }
        }
    }

    /**
     * The same towards higher numbers: over square + 5 - rowParity to square + 9, or over square +
     * 6 - rowParity to square + 11; square <= 40 keeps the landing on the board. From 12: over 17
     * to 21, or over 18 to 23.
     */
    private void addDownwardJumps(int square, int rowParity, int opponent) {
        if (square <= 40) {
            if ((square - 1) % 5 != 0) {
                if (squares[square - 1 + 5 - rowParity].piece == opponent) {
                    if (squares[square - 1 + 9].piece == 0) {
                        extendCaptureChain(square, square + 9, square + 5 - rowParity);
                    }
                }
            }

            if (square % 5 != 0) {
                if (squares[square - 1 + 6 - rowParity].piece == opponent) {
                    if (squares[square - 1 + 11].piece == 0) {
                        extendCaptureChain(square, square + 11, square + 6 - rowParity);
                    }
                }
            }
        }
    }

    /**
     * Steps towards lower numbers, white's direction, onto square - 4 - rowParity and square - 5 -
     * rowParity when they are empty. The tests skip the step off the right end of an even row and
     * off the left end of an odd row: from 33 the steps are 29 and 28, from 35 only 30.
     */
    private void addUpMoves(int square, int rowParity) {
        if (!(rowParity == 0 && square % 5 == 0)) {
            if (squares[square - 1 - 4 - rowParity].piece == 0) {
                possibleMoves.add(square - 4 - rowParity);
            }
        }

        if (!(rowParity == 1 && (square - 1) % 5 == 0)) {
            if (squares[square - 1 - 5 - rowParity].piece == 0) {
                possibleMoves.add(square - 5 - rowParity);
            }
        }
    }

    /**
     * Brown's steps towards higher numbers, onto square + 5 - rowParity and square + 6 -
     * rowParity, with the same edge tests; from 12 these are 17 and 18.
     */
    private void addDownMoves(int square, int rowParity) {
        if (!(rowParity == 1 && (square - 1) % 5 == 0)) {
            if (squares[square - 1 + 5 - rowParity].piece == 0) {
                possibleMoves.add(square + 5 - rowParity);
            }
        }

        if (!(rowParity == 0 && square % 5 == 0)) {
            if (squares[square - 1 + 6 - rowParity].piece == 0) {
                possibleMoves.add(square + 6 - rowParity);
            }
        }
    }

    /**
     * Adds one capture to currentPiece's tree: the square of the taken piece is listed on head, a
     * new node for destination becomes head (with source as its parent and the tree's depth as its
     * depth), the old head becomes tail, and the search goes on from destination.
     */
    private void extendCaptureChain(int source, int destination, int captured) {
        Board currentBoard = currentPiece.captureTree;

        // Destination 0 means backtracking. A head that has captured nothing yet is a leaf, so its
        // path is stored as a chain before head and tail move up one level. Nodes are matched by
        // square, and the first match wins.
        if (destination == 0) {
            if (currentBoard.head.captured.size() == 0) {
                buildCapturePath(currentBoard, currentBoard.head);
            }

            currentBoard.depth--;

            for (PathNode node : currentBoard.nodes) {
                if (node.square == currentBoard.head.parent) {
                    currentBoard.head = node;

                    if (currentPiece.queen) {
                        locateDiagonals(currentBoard.head.square);
                    }

                    break;
                }
            }

            // tail is moved to the node before the new head, so tail stays head's parent.
            for (PathNode node : currentBoard.nodes) {
                if (node.square == currentBoard.head.parent) {
                    currentBoard.tail = node;

                    break;
                }
            }

            return;
        }

        // tail is head's parent, and its captured list holds the pieces taken by jumps out of
        // tail, so a piece found there is not taken again from head, except by a queen while head
        // has depth 0.
        if (currentBoard.tail.captured.size() != 0) {
            boolean alreadyTaken = false;

            for (Integer taken : currentBoard.tail.captured) {
                if (captured == taken) {
                    if (!currentPiece.queen || currentBoard.head.depth != 0) {
                        alreadyTaken = true;
                    }

                    break;
                }
            }

            if (!alreadyTaken) {
                currentBoard.head.captured.add(captured);
                currentBoard.tail = currentBoard.head;
                currentBoard.nodes.add(new PathNode(destination, source, currentBoard.depth));
                currentBoard.head = currentBoard.nodes.get(currentBoard.nodes.size() - 1);
            }
        } else {
            currentBoard.head.captured.add(captured);
            currentBoard.tail = currentBoard.head;
            currentBoard.nodes.add(new PathNode(destination, source, currentBoard.depth));
            currentBoard.head = currentBoard.nodes.get(currentBoard.nodes.size() - 1);
        }

        // Only a node appended at the current depth is expanded further; a skipped branch leaves
        // head one level up. currentPiece.white selects -1 as the value to jump, the same value
        // findCaptures passes on white's turn.
        if (currentBoard.head.depth == currentBoard.depth) {
            if (currentPiece.white) {
                expandCaptures(currentBoard.head.square, -1);
            } else {
                expandCaptures(currentBoard.head.square, 1);
            }
        }
    }

    /**
     * Stores the path that ends at node as a new chain. Starting from node's square, it keeps
     * finding the node one depth lower whose square is the current node's parent and puts that
     * square in front, stopping at a node of depth 1. With 22 at depth 1, a pawn going from 33
     * over 28 to 22 and then over 18 to 13 gives the chain [22, 13], whose entry 0 findMoves
     * offers as the first hop.
     */
    private static void buildCapturePath(Board currentBoard, PathNode node) {
        currentBoard.chains.add(new ArrayList<Integer>());
        currentBoard.chains.get(currentBoard.chains.size() - 1).add(node.square);

        while (node.depth != 1) {
            for (PathNode parent : currentBoard.nodes) {
                if (parent.square == node.parent && parent.depth == node.depth - 1) {
                    currentBoard.chains.get(currentBoard.chains.size() - 1).add(0, parent.square);
                    node = parent;
                }
            }
        }
    }

    /**
     * Keeps only this piece's longest chains. longestChain is raised to the longest chain length
     * first.
     */
    private void pruneChains() {
        Board tree = currentPiece.captureTree;

        for (ArrayList<Integer> chain : tree.chains) {
            if (chain.size() >= tree.longestChain) {
                tree.longestChain = chain.size();
            }
        }

        // Short chains are gathered first and removed afterwards, because removing from
        // tree.chains inside the for-each loop would throw ConcurrentModificationException.
        ArrayList<ArrayList<Integer>> shortPaths = new ArrayList<>();

        for (ArrayList<Integer> chain : tree.chains) {
            if (chain.size() < tree.longestChain) {
                shortPaths.add(chain);
            }
        }

        tree.chains.removeAll(shortPaths);
    }

    /**
     * Drops the tree of every piece of the side to move whose best chain is shorter than
     * longestChain, the longest over all pieces; with best chains of 3 and 2, only the piece with
     * 3 may capture.
     */
    private void pruneShorterTrees(int longestChain) {
        ArrayList<GameState> sidePieces;

        if (whiteTurn) {
            sidePieces = whitePieces;
        } else {
            sidePieces = brownPieces;
        }

        for (GameState piece : sidePieces) {
            if (piece.captureTree != null) {
                if (piece.captureTree.longestChain < longestChain) {
                    piece.captureTree = null;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only white moves come from taps, and none between the hops of the computer's capture,
        // when whiteTurn is already true. A tap on a white piece selects it; a tap on any other
        // square tries it as a target.
        if (whiteTurn && !multiJump) {
            if (squares[v.getId() + tileOffset].piece > 0) {
                possibleMoves.clear();

                for (GameState piece : whitePieces) {
                    selectPiece(piece, v.getId());

                    // While a capture is due, squares are highlighted only in iterations for
                    // pieces that have a capture tree.
                    if (!chainCapture || piece.captureTree != null) {
                        highlightPossibleMoves();
                    }
                }
            } else {
                // makeMove ignores a square that is not in possibleMoves, so a tap on a square the
                // piece cannot reach only plays the click sound.
                makeMove(v.getId());
                soundPool.play(soundSelect, 1, 1, 0, 0, 1);
            }
        }
    }

    /**
     * Plays selectedPiece to move if move is in possibleMoves. The piece value goes to the new
     * square as a pawn or queen of the side to move, and a captured piece is found and removed
     * when the piece has a capture tree. The move is written to the notation and the draw count,
     * and the piece's square is updated last so that recordNotation still sees the start square.
     * Promotion and the change of turn happen only in endTurn.
     */
    public void makeMove(int move) {
        if (selectedPiece != null) {
            boolean played = false;

            for (Integer square : possibleMoves) {
                if (move == square) {
                    squares[selectedPiece.square - 1].piece = 0;

                    if (!selectedPiece.queen) {
                        if (whiteTurn) {
                            squares[move - 1].piece = 1;
                        } else {
                            squares[move - 1].piece = -1;
                        }
                    } else {
                        if (whiteTurn) {
                            squares[move - 1].piece = 2;
                        } else {
                            squares[move - 1].piece = -2;
                        }
                    }

                    if (selectedPiece.captureTree != null) {
                        PathNode captureInfo = selectedPiece.captureTree.nodes.get(0);

                        // The last node of a hop from the piece's square to the target gives the
                        // square the hop started from; nodes.get(0) is used only if none matches.
                        for (PathNode node : selectedPiece.captureTree.nodes) {
                            if (node.square == square && node.parent == selectedPiece.square) {
                                captureInfo = node;
                            }
                        }

                        // locateDiagonals sets the piece's two diagonals first for the square the
                        // jump started from, then for the landing square. Whichever array is still
                        // the same object afterwards is the diagonal both squares share, so the
                        // captured piece is searched for on that line only.
                        locateDiagonals(captureInfo.parent);

                        int[] startRising = selectedPiece.risingDiagonal;
                        int[] startFalling = selectedPiece.fallingDiagonal;

                        locateDiagonals(captureInfo.square);

                        // For a jump from 33 to 22, both squares lie on diagonals[13] (indices 5
                        // and 3) but on different rising diagonals, so the falling branch runs,
                        // and the first occupied square between indices 3 and 5, square 28 at
                        // index 4, is removed.
                        if (startRising == selectedPiece.risingDiagonal) {
                            int selectedIndex = 0;
                            int captureIndex = 0;

                            for (int i = 0; i < selectedPiece.risingDiagonal.length; i++) {
                                if (selectedPiece.risingDiagonal[i] == captureInfo.parent) {
                                    selectedIndex = i;
                                } else if (selectedPiece.risingDiagonal[i] == captureInfo.square) {
                                    captureIndex = i;
                                }
                            }

                            for (int i = 0; i < selectedPiece.risingDiagonal.length; i++) {
                                // Indices strictly between the two ends are accepted in either
                                // order, so the taken piece is found whichever way along the line
                                // the piece moved.
                                if (i > selectedIndex && i < captureIndex ||
                                        i < selectedIndex && i > captureIndex) {
                                    if (squares[selectedPiece.risingDiagonal[i] - 1].piece != 0) {
                                        removePiece(selectedPiece.risingDiagonal[i]);
                                        break;
                                    }
                                }
                            }
                        } else if (startFalling == selectedPiece.fallingDiagonal) {
                            int selectedIndex = 0;
                            int captureIndex = 0;

                            for (int i = 0; i < selectedPiece.fallingDiagonal.length; i++) {
                                if (selectedPiece.fallingDiagonal[i] == captureInfo.parent) {
                                    selectedIndex = i;
                                } else if (selectedPiece.fallingDiagonal[i] == captureInfo.square) {
                                    captureIndex = i;
                                }
                            }

                            for (int i = 0; i < selectedPiece.fallingDiagonal.length; i++) {
                                if (i > selectedIndex && i < captureIndex ||
                                        i < selectedIndex && i > captureIndex) {
                                    if (squares[selectedPiece.fallingDiagonal[i] - 1].piece != 0) {
                                        removePiece(selectedPiece.fallingDiagonal[i]);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    recordNotation(move);
                    updateDrawCounter();

                    selectedPiece.square = move;
                    played = true;

                    break;
                }
            }

            // This is for the player only (white, no search running). During a capture, the next
            // hop is looked for with captureCount one higher; if one exists, the piece stays
            // selected and its targets are highlighted, so the player has to go on, and otherwise
            // the turn ends. A simple move ends the turn at once.
            if (aiSearch == null && played && whiteTurn) {
                if (chainCapture) {
                    possibleMoves.clear();
                    captureCount++;

                    findMoves(selectedPiece);

                    if (possibleMoves.size() != 0) {
                        selectPiece(selectedPiece, move);
                        highlightPossibleMoves();
                    } else {
                        endTurn();
                    }
                } else {
                    endTurn();
                }
            }
        }
    }

    /**
     * Appends the move to the mover's history, except while a search is still running. Only the
     * first hop of a capture (captureCount 0) writes the start square and, for a queen, (D); then
     * come x for a capture or - for a step, and the target. A pawn going from 32 to 28 gives
     * 32-28, a queen capturing from 46 to 23 gives 46(D)x23, and a second hop to 14 adds x14.
     */
    private void recordNotation(int move) {
        if (aiSearch == null || aiSearch.searchDone) {
            String moveText = "";

            if (captureCount == 0) {
                moveText += selectedPiece.square;
            }

            if (selectedPiece.queen) {
                if (captureCount == 0) {
                    moveText += "(D)";
                }
            }

            if (chainCapture) {
                moveText += "x";
            } else {
                moveText += "-";
            }

            moveText += move;

            if (whiteTurn) {
                whiteHistory += moveText;
            } else {
                brownHistory += moveText;
            }
        }
    }

    /**
     * Counts the run of queen moves without a capture: any capture or pawn move resets it to 0,
     * and each other queen move adds one. From 5 to 24 a toast shows the count; at 25 the next
     * refreshBoard has checkGameOver declare a draw.
     */
    private void updateDrawCounter() {
        if (aiSearch == null || aiSearch.searchDone) {
            if (chainCapture) {
                drawCounter = 0;
            } else {
                if (!selectedPiece.queen) {
                    drawCounter = 0;
                } else {
                    drawCounter++;
                }
            }

            if (drawCounter >= 5 && drawCounter <= 24) {
                Toast.makeText(this, getString(R.string.moves_to_draw, drawCounter), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Promotion is checked only here. A white pawn crowns on row 0 (squares 1 to 5) and the
     * other side on row 9 (46 to 50).
     */
    public void endTurn() {
        // In a search, a brown promotion is made on the live piece without notation or sound, and
        // applySnapshot later restores the piece's square and queen flag.
        if (selectedPiece.white && !selectedPiece.queen && ((selectedPiece.square - 1) / 5) == 0) {
            soundPool.play(soundQueen, 1, 1, 0, 0, 1);

            squares[selectedPiece.square - 1].piece = 2;
            selectedPiece.queen = true;

            whiteHistory += "=D";
        } else if (!selectedPiece.white && !selectedPiece.queen && ((selectedPiece.square - 1) / 5) == 9) {
            squares[selectedPiece.square - 1].piece = -2;
            selectedPiece.queen = true;

            if (aiSearch == null) {
                brownHistory += "=D";

                soundPool.play(soundQueen, 1, 1, 0, 0, 1);
            }
        }

        chainCapture = false;
        captureCount = 0;

        // Outside a search the turn is recorded: boardCode gets one symbol per square ('-' and '='
        // for a brown pawn and queen, the digit otherwise) and '#', '#' closes the mover's
        // notation, the turn passes, and refreshBoard redraws and prepares the next turn. In a
        // search only the turn passes, with nothing recorded or redrawn.
        if (aiSearch == null) {
            for (Coordinate square : squares) {
                if (square.piece == -1) {
                    boardCode += "-";
                } else if (square.piece == -2) {
                    boardCode += "=";
                } else {
                    boardCode += Integer.toString(square.piece);
                }
            }

            boardCode += "#";

            if (whiteTurn) {
                whiteHistory += "#";
            } else {
                brownHistory += "#";
            }

            selectedPiece = null;
            possibleMoves.clear();
            whiteTurn = !whiteTurn;

            refreshBoard();
        } else {
            selectedPiece = null;
            possibleMoves.clear();
            whiteTurn = !whiteTurn;
        }
    }

    /**
     * Empties square and removes the piece standing there from the list of the side not moving,
     * stopping at the first match. While a search is running, the piece and its index are logged
     * so that applySnapshot can put it back.
     */
    private void removePiece(int square) {
        squares[square - 1].piece = 0;

        ArrayList<GameState> opponentPieces;

        if (whiteTurn) {
            opponentPieces = brownPieces;
        } else {
            opponentPieces = whitePieces;
        }

        for (int i = 0; i < opponentPieces.size(); i++) {
            if (opponentPieces.get(i).square == square) {
                if (aiSearch != null && !aiSearch.searchDone) {
                    aiSearch.removedPieces.add(opponentPieces.get(i));
                    aiSearch.removedIndices.add(i);
                }

                opponentPieces.remove(opponentPieces.get(i));

                break;
            }
        }
    }

    /**
     * Fills possibleMoves for piece. Without a capture due, these are pawn steps in the mover's
     * direction or every free square on the queen's diagonals. During a capture, when the piece
     * stands on a node of its tree, it is the next square of every chain whose previous entry is
     * the piece's square: chains [22, 13] and [24, 15] offer 22 and 24 at captureCount 0, and only
     * 13 after landing on 22. The tree and addQueenMoves use selectedPiece, so callers set it to
     * piece first.
     */
    private void findMoves(GameState piece) {
        int currentTile = piece.square;
        int rowParity = ((currentTile - 1) / 5) % 2;

        if (!chainCapture) {
            if (!piece.queen) {
                if (whiteTurn) {
                    addUpMoves(currentTile, rowParity);
                } else {
                    addDownMoves(currentTile, rowParity);
                }
            } else {
                addQueenMoves();
            }
        } else {
            if (selectedPiece.captureTree != null) {
                for (PathNode node : selectedPiece.captureTree.nodes) {
                    if (node.square == selectedPiece.square) {
                        for (ArrayList<Integer> chain : selectedPiece.captureTree.chains) {
                            if (captureCount == 0) {
                                possibleMoves.add(chain.get(captureCount));
                            } else {
                                if (chain.get(captureCount - 1) == piece.square && chain.size() > captureCount) {
                                    possibleMoves.add(chain.get(captureCount));
                                }
                            }
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets risingDiagonal to the line from diagonals[0..8] that contains the square and
     * fallingDiagonal to the one from diagonals[9..18], on selectedPiece, or on currentPiece when
     * nothing is selected. It returns the square's index in each line.
     */
    private int[] locateDiagonals(int square) {
        GameState piece;

        int risingIndex = 0, fallingIndex = 0;

        if (selectedPiece == null) {
            piece = currentPiece;
        } else {
            piece = selectedPiece;
        }

        // Every diagonal is scanned, so both fields end up on the lines holding square: 33 gives
        // diagonals[5] and diagonals[13] and returns {4, 5}. The fields point at the arrays in
        // diagonals themselves, which lets makeMove compare them by reference.
        for (int i = 0; i < diagonals.length; i++) {
            for (int j = 0; j < diagonals[i].length; j++) {
                if (i < 9 && diagonals[i][j] == square) {
                    piece.risingDiagonal = diagonals[i];
                    risingIndex = j;
                } else if (i >= 9 && diagonals[i][j] == square) {
                    piece.fallingDiagonal = diagonals[i];
                    fallingIndex = j;
                }
            }
        }

        return new int[]{risingIndex, fallingIndex};
    }

    /**
     * Queen captures from square in all four diagonal directions. Each scan locates the diagonals
     * again at its start, because a capture found by the previous scan moves them to other squares
     * through collect and the recursion that follows.
     */
    private void scanCaptures(int square) {
        scanFallingForward(square);
        scanRisingBackward(square);
        scanRisingForward(square);
        scanFallingBackward(square);
    }

    /**
     * Walks along the falling diagonal towards higher numbers over empty squares. The first
     * occupied square ends the scan; it is a capture only if it holds an opponent piece with an
     * empty square behind it. The bound of length - 2 keeps i + 2 in range.
     */
    private void scanFallingForward(int square) {
        int fallingIndex = locateDiagonals(square)[1];

        if (whiteTurn) {
            for (int i = fallingIndex; i < currentPiece.fallingDiagonal.length - 2; i++) {
                if (squares[currentPiece.fallingDiagonal[i + 1] - 1].piece < 0) {
                    if (squares[currentPiece.fallingDiagonal[i + 2] - 1].piece == 0) {
                        collectFallingForward(square, currentPiece.fallingDiagonal[i + 1], i);
                    }

                    break;
                } else if (squares[currentPiece.fallingDiagonal[i + 1] - 1].piece != 0) {
                    break;
                }
            }
        } else {
            for (int i = fallingIndex; i < currentPiece.fallingDiagonal.length - 2; i++) {
                if (squares[currentPiece.fallingDiagonal[i + 1] - 1].piece > 0) {
                    if (squares[currentPiece.fallingDiagonal[i + 2] - 1].piece == 0) {
                        collectFallingForward(square, currentPiece.fallingDiagonal[i + 1], i);
                    }

                    break;
                } else if (squares[currentPiece.fallingDiagonal[i + 1] - 1].piece != 0) {
                    break;
                }
            }
        }
    }

    /**
     * The same as scanFallingForward, on the rising diagonal: from 33, at index 4 of diagonals[5],
     * an opponent on 38 or 42 can be taken when the square after it is empty.
     */
    private void scanRisingForward(int square) {
        int risingIndex = locateDiagonals(square)[0];

        if (whiteTurn) {
            for (int i = risingIndex; i < currentPiece.risingDiagonal.length - 2; i++) {
                if (squares[currentPiece.risingDiagonal[i + 1] - 1].piece < 0) {
                    if (squares[currentPiece.risingDiagonal[i + 2] - 1].piece == 0) {
                        collectRisingForward(square, currentPiece.risingDiagonal[i + 1], i);
                    }

                    break;
                } else if (squares[currentPiece.risingDiagonal[i + 1] - 1].piece != 0) {
                    break;
                }
            }
        } else {
            for (int i = risingIndex; i < currentPiece.risingDiagonal.length - 2; i++) {
                if (squares[currentPiece.risingDiagonal[i + 1] - 1].piece > 0) {
                    if (squares[currentPiece.risingDiagonal[i + 2] - 1].piece == 0) {
                        collectRisingForward(square, currentPiece.risingDiagonal[i + 1], i);
                    }

                    break;
                } else if (squares[currentPiece.risingDiagonal[i + 1] - 1].piece != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Walks towards lower numbers on the rising diagonal; i > 1 keeps i - 2 at 0 or above, so a
     * piece on a line's first entry, with nothing behind it, is never taken.
     */
    private void scanRisingBackward(int square) {
        int risingIndex = locateDiagonals(square)[0];

        if (whiteTurn) {
            for (int i = risingIndex; i > 1; i--) {
                if (squares[currentPiece.risingDiagonal[i - 1] - 1].piece < 0) {
                    if (squares[currentPiece.risingDiagonal[i - 2] - 1].piece == 0) {
                        collectRisingBackward(square, currentPiece.risingDiagonal[i - 1], i);
                    }

                    break;
                } else if (squares[currentPiece.risingDiagonal[i - 1] - 1].piece != 0) {
                    break;
                }
            }
        } else {
            for (int i = risingIndex; i > 1; i--) {
                if (squares[currentPiece.risingDiagonal[i - 1] - 1].piece > 0) {
                    if (squares[currentPiece.risingDiagonal[i - 2] - 1].piece == 0) {
                        collectRisingBackward(square, currentPiece.risingDiagonal[i - 1], i);
                    }

                    break;
                } else if (squares[currentPiece.risingDiagonal[i - 1] - 1].piece != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Mirror of scanRisingBackward on the falling diagonal.
     */
    private void scanFallingBackward(int square) {
        int fallingIndex = locateDiagonals(square)[1];

        if (whiteTurn) {
            for (int i = fallingIndex; i > 1; i--) {
                if (squares[currentPiece.fallingDiagonal[i - 1] - 1].piece < 0) {
                    if (squares[currentPiece.fallingDiagonal[i - 2] - 1].piece == 0) {
                        collectFallingBackward(square, currentPiece.fallingDiagonal[i - 1], i);
                    }

                    break;
                } else if (squares[currentPiece.fallingDiagonal[i - 1] - 1].piece != 0) {
                    break;
                }
            }
        } else {
            for (int i = fallingIndex; i > 1; i--) {
                if (squares[currentPiece.fallingDiagonal[i - 1] - 1].piece > 0) {
                    if (squares[currentPiece.fallingDiagonal[i - 2] - 1].piece == 0) {
                        collectFallingBackward(square, currentPiece.fallingDiagonal[i - 1], i);
                    }

                    break;
                } else if (squares[currentPiece.fallingDiagonal[i - 1] - 1].piece != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Lists the landing squares beyond captured: the empty entries after it, up to the first
     * occupied one. The list is built before any chain is extended because extendCaptureChain
     * recurses and changes currentPiece's diagonals, which this loop reads. A queen on 6 taking 17
     * on diagonals[13], with 22 and 28 empty and 33 occupied, can land on 22 or 28.
     */
    private void collectFallingForward(int square, int captured, int fallingIndex) {
        ArrayList<Integer> forwardDestinations = new ArrayList<>();

        for (int i = fallingIndex; i < currentPiece.fallingDiagonal.length; i++) {
            if (currentPiece.fallingDiagonal[i] > captured) {
                if (squares[currentPiece.fallingDiagonal[i] - 1].piece == 0) {
                    forwardDestinations.add(currentPiece.fallingDiagonal[i]);
                } else {
                    break;
                }
            }
        }

        for (int i = 0; i < forwardDestinations.size(); i++) {
            locateDiagonals(forwardDestinations.get(i));

            extendCaptureChain(square, forwardDestinations.get(i), captured);
        }
    }

    /**
     * The same as collectFallingForward, along the rising diagonal.
     */
    private void collectRisingForward(int square, int captured, int risingIndex) {
        ArrayList<Integer> forwardDestinations = new ArrayList<>();

        for (int i = risingIndex; i < currentPiece.risingDiagonal.length; i++) {
            if (currentPiece.risingDiagonal[i] > captured) {
                if (squares[currentPiece.risingDiagonal[i] - 1].piece == 0) {
                    forwardDestinations.add(currentPiece.risingDiagonal[i]);
                } else {
                    break;
                }
            }
        }

        for (int i = 0; i < forwardDestinations.size(); i++) {
            locateDiagonals(forwardDestinations.get(i));

            extendCaptureChain(square, forwardDestinations.get(i), captured);
        }
    }

    /**
     * Mirror image towards lower numbers: the entries below captured, walked downwards from
     * risingIndex until an occupied one.
     */
    private void collectRisingBackward(int square, int captured, int risingIndex) {
        ArrayList<Integer> backwardDestinations = new ArrayList<>();

        for (int i = risingIndex; i >= 0; i--) {
            if (currentPiece.risingDiagonal[i] < captured) {
                if (squares[currentPiece.risingDiagonal[i] - 1].piece == 0) {
                    backwardDestinations.add(currentPiece.risingDiagonal[i]);
                } else {
                    break;
                }
            }
        }

        for (int i = 0; i < backwardDestinations.size(); i++) {
            locateDiagonals(backwardDestinations.get(i));

            extendCaptureChain(square, backwardDestinations.get(i), captured);
        }
    }

    /**
     * The same as collectRisingBackward, along the falling diagonal.
     */
    private void collectFallingBackward(int square, int captured, int fallingIndex) {
        ArrayList<Integer> backwardDestinations = new ArrayList<>();

        for (int i = fallingIndex; i >= 0; i--) {
            if (currentPiece.fallingDiagonal[i] < captured) {
                if (squares[currentPiece.fallingDiagonal[i] - 1].piece == 0) {
                    backwardDestinations.add(currentPiece.fallingDiagonal[i]);
                } else {
                    break;
                }
            }
        }

        for (int i = 0; i < backwardDestinations.size(); i++) {
            locateDiagonals(backwardDestinations.get(i));

            extendCaptureChain(square, backwardDestinations.get(i), captured);
        }
    }

    /**
     * Adds every empty square the selected queen can slide to, stopping each direction at the
     * first occupied square. The first two loops walk each diagonal towards index 0 and leave
     * positions at the last free square; the last two walk back up, skipping entries below the
     * queen's square through the < test, and then go on past it. On diagonals[5], a queen on 33
     * with only 38 occupied gets 29, 24, 20 and 15, and nothing beyond 33.
     */
    private void addQueenMoves() {
        int[] positions = locateDiagonals(selectedPiece.square);

        while (positions[0] != 0) {
            if (squares[selectedPiece.risingDiagonal[positions[0] - 1] - 1].piece != 0) {
                break;
            }

            possibleMoves.add(selectedPiece.risingDiagonal[positions[0] - 1]);

            positions[0] -= 1;
        }

        while (positions[1] != 0) {
            if (squares[selectedPiece.fallingDiagonal[positions[1] - 1] - 1].piece != 0) {
                break;
            }

            possibleMoves.add(selectedPiece.fallingDiagonal[positions[1] - 1]);

            positions[1] -= 1;
        }

        while (positions[0] != selectedPiece.risingDiagonal.length - 1) {
            if (selectedPiece.risingDiagonal[positions[0]] < selectedPiece.square) {
                positions[0] += 1;
            } else {
                if (squares[selectedPiece.risingDiagonal[positions[0] + 1] - 1].piece != 0) {
                    break;
                }

                possibleMoves.add(selectedPiece.risingDiagonal[positions[0] + 1]);

                positions[0] += 1;
            }
        }

        while (positions[1] != selectedPiece.fallingDiagonal.length - 1) {
            if (selectedPiece.fallingDiagonal[positions[1]] < selectedPiece.square) {
                positions[1] += 1;
            } else {
                if (squares[selectedPiece.fallingDiagonal[positions[1] + 1] - 1].piece != 0) {
                    break;
                }

                possibleMoves.add(selectedPiece.fallingDiagonal[positions[1] + 1]);

                positions[1] += 1;
            }
        }
    }

    /**
     * Paints the square the computer's piece left in the movedTile colour. It runs after endTurn
     * because refreshBoard clears the background of empty squares; highlightPossibleMoves paints
     * over the mark when the player selects a piece.
     */
    public void clearMovedTiles() {
        if (!movedTiles.isEmpty()) {
            tiles[movedTiles.get(0) - 1].setBackgroundColor(getResources().getColor(R.color.movedTile));

            movedTiles.clear();
        }
    }

    // Wyświetlenie reklamy Interstitial Unity Ads
    private void showAd(){
        interstitialPlacement = "Interstitial_Android";

        UnityAds.show(this, interstitialPlacement);
    }

    /**
     * Shows an ad and asks whether to leave: X and button2w only close the dialog, while button1w
     * finishes the game, without storing it, and opens the main screen.
     */
    @Override
    public void onBackPressed()
    {
        showAd();

        soundPool.play(soundButton, 1, 1, 0, 0, 1);

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.wanttoexit);
        final TextView view = dialog.findViewById(R.id.txtclose);
        view.setText("X");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        Button btn2 = dialog.findViewById(R.id.button2w);
        btn2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                view.performClick();
            }
        });

        Button btn1 = dialog.findViewById(R.id.button1w);
        btn1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
                startActivity(new Intent(GameActivity.this, MainActivity.class));
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                soundPool.play(soundButton, 1, 1, 0, 0, 1);
            }
        });
        dialog.show();
    }

    /**
     * Unregisters the ads listener and frees the sound pool before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        UnityAds.removeListener(adsListener);
        soundPool.release();
        super.onDestroy();
    }

    // Utwórz nowy obiekt typu IUnityAdsListener
    final class AdsListener implements IUnityAdsListener {

        /**
         * Every callback is empty, so ad events have no effect on the game.
         */
        @Override
        public void onUnityAdsError(final UnityAds.UnityAdsError error, final String message) {

        }

        @Override
        public void onUnityAdsFinish(final String placementId, final UnityAds.FinishState result) {

        }

        @Override
        public void onUnityAdsReady(final  String placementId) {

        }

        @Override
        public void onUnityAdsStart(final String placementId) {

        }
    }
}
