package com.melnofen.bbl;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher does: the stand-ins of stubs/ and MainActivity, drawn into
 * target/MainActivity.png, with the texts it shows printed. Run by the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity main = launch(MainActivity.class);
        // let the entry animations of the logo and the buttons run to their end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View window = main.getWindow().getDecorView();
        // The decor view has its full size here because launch() ran the activity through setup.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the file throws
        // FileNotFoundException.
        try (FileOutputStream png = new FileOutputStream("target/MainActivity.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("MainActivity drawn into target/MainActivity.png; it shows: " + texts(window));
    }
}
