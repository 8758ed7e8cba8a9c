package pl.telraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import pl.telraria.activity.MainActivity_;
import pl.telraria.app.App_;
import pl.telraria.manager.AppStateController;
import pl.telraria.manager.AppStateController_;
import standin.ApiServer;

/**
 * The program's start (README): App_, then the launcher MainActivity_ with the stand-in server on
 * the port that default_api_url names; it shows the screen of the state it finds, writes a PNG of
 * the window to target/start.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgramTest {

    @Test
    public void freshInstallStartsOnTheRegisterScreen() throws Exception {
        ApiServer server = AppStart.server(Integer.getInteger("port", 0));
        try {
            MainActivity_ activity = AppStart.launch().get();
            View window = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            List<String> texts = AppStart.texts(window);
            texts.forEach(System.out::println);

            assertTrue(AppStart.app() instanceof App_);
            assertEquals(AppStateController.State.Register, AppStateController_.getInstance_(activity).getState());
            assertTrue(activity.findViewById(pl.telraria.app.R.id.add_device).isShown());
        } finally {
            server.stop();
        }
    }
}
