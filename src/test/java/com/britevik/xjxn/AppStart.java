package com.britevik.xjxn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britevik.xjxn.activity.main.MainActivity_;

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
        MainActivity_ activity = startApp();
        View root = activity.getWindow().getDecorView();
        Thread.sleep(500);
        settle();
        System.out.println("Home shows:");
        print(root);
        save(root, "target/screen.png");
        root.findViewById(R.id.tab_cert).performClick();
        settle();
        Thread.sleep(500);
        settle();
        System.out.println("Certification tab shows:");
        print(root);
        save(root, "target/screen-cert.png");
    }

    static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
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
