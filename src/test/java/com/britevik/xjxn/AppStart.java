package com.britevik.xjxn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: `mvn test -Dtest=AppStart` (a plain `mvn test` skips it). Runs the stub
 * lender server, launches the app as a phone would, prints what home shows and writes the screen
 * to target/screen.png, then taps the certification tab and writes target/screen-cert.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppCase {

    @Test
    public void start() throws Exception {
        View root = startApp();
        Thread.sleep(500);
        settle();
        System.out.println("Home shows:");
        System.out.print(texts(root));
        save(root, "target/screen.png");
        root.findViewById(R.id.tab_cert).performClick();
        settle();
        Thread.sleep(500);
        settle();
        System.out.println("Certification tab shows:");
        System.out.print(texts(root));
        save(root, "target/screen-cert.png");
    }

    static void save(View root, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
    }
}
