/*
 * Shows activity_main and hooks its play button to an explicit intent for GameActivity; finish is
 * never called, so the launcher stays beneath the game.
 */
package store.imastudio.nigeriadraft;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import store.imastudio.nigeriadraft.gameMechanics.GameActivity;

/**
 * The launcher, and the screen the game's dialogs return to: one button that opens a game.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or findViewById below finds no play button.
        setContentView(R.layout.activity_main);

        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, GameActivity.class));
            }
        });
    }
}
