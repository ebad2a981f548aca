/*
 * Runs the app's real start path. launch builds the launcher activity and until runs the clock
 * until that activity finishes. open then builds the MainActivity it started and fails if another
 * activity was started instead.
 */
package oz.radio.com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher under Robolectric (README: mvn test -Dtest=StartApp), until the
 * main screen shows the station list; prints the rows shown and saves target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Phone phone = new Phone();
        Activity splash = phone.launch();
        phone.until("the main screen", splash::isFinishing);
        MainActivity main = phone.open(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.list_stations);
        // getChildCount counts only rows laid out on screen, so only visible stations are printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(text(row, R.id.item0) + " | " + text(row, R.id.city) + " | " + text(row, R.id.category));
        }
        View screen = main.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size; native graphics mode makes draw
        // render real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there; PNG
        // ignores the quality value.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
