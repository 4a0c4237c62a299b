/*
 * A manual run that asserts nothing. Each of two launches goes through AppTest's launch and next,
 * and the screen reached is drawn from its decor view into a PNG under target. If that screen has
 * the guide's enter button, it is tapped and the screen it leads to is printed, so the second
 * launch shows where a returning user lands.
 */
package com.selbevia.qzc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selbevia.qzc.util.AccountManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): starts the app twice from its launcher,
 * prints the screen each start reaches and saves a screenshot of it. -Dqzc.account=G stores a gov
 * office account first.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        // Stored before the first launch, so the launcher already finds this account when it
        // routes.
        if ("G".equals(System.getProperty("qzc.account"))) {
            AccountManager.getInstance().saveAccount("{\"gov\":{\"uid\":\"9001\",\"name\":\"绵阳市政务服务中心\",\"pic\":\"\"}}");
        }
        for (int run = 1; run <= 2; run++) {
            Activity screen = launch();
            System.out.println("start " + run + ": " + screen.getClass().getName());
            save(screen, new File("target/start-" + run + ".png"));
            View enter = screen.findViewById(R.id.guide_enter);
            if (enter != null) {
                enter.performClick();
                System.out.println("  guide left to: " + next().getClass().getName());
            }
        }
    }

    private static void save(Activity screen, File file) throws Exception {
        View root = screen.getWindow().getDecorView();
        // The decor view has no size until the main looper has run its layout, and a zero width
        // would make createBitmap throw, so this waits until the width is set.
        waitFor(() -> root.getWidth() > 0);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file.getAbsolutePath());
    }
}
