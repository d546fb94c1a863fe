/*
 * Runs under Robolectric with native graphics, so View.draw paints real pixels into the bitmap.
 * The operator server runs only while Device.tapIcon launches the app; the returned activity's
 * window is drawn, then its texts and those of any showing dialog are printed.
 */
package com.talrovel.accuroam;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talrovel.accuroam.stubs.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command: with the operator's stand-in server running, starts the app as a
 * tap on its icon does, lets it run, saves the
 * screen it shows to target/screen.png and prints that screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        OperatorServer server = OperatorServer.start();
        Activity screen;
        try {
            screen = Device.tapIcon();
        } finally {
            server.stop();
        }
        View root = screen.getWindow().getDecorView();
        // Math.max keeps both sizes at least 1 because createBitmap rejects zero, e.g. a root that
        // was never laid out gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // try-with-resources closes the file even if compress fails; the target directory must
        // already exist.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : Device.texts(root)) {
            System.out.println("  " + text);
        }
        // A dialog that was dismissed before the capture is not printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            for (String text : Device.texts(dialog.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        }
    }
}
