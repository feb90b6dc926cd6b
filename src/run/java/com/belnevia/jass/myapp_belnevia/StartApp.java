package com.belnevia.jass.myapp_belnevia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevia.jass.myapp_belnevia.activity.LoginActivity;
import com.belnevia.jass.myapp_belnevia.backend.BackendStub;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * The start: runs the app in Robolectric as its host against the backend stand-in
 * (mvn test -Dtest=StartApp). The launcher is created and resumed, a screenshot
 * saved as target/start.png and the screen's visible texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStub backend = startBackend();
        try {
            Activity activity = Robolectric.setupActivity(LoginActivity.class);
            // Runs queued main-thread work, so the screenshot shows the settled screen.
            ShadowLooper.idleMainLooper();
            System.out.println(screenshot(activity, "start"));
        } finally {
            // Stopped in finally, so a failing screen does not leave the stub running.
            backend.stop();
        }
    }

    /** The backend stand-in with the sample nights, and the app pointed at it. */
    public static BackendStub startBackend() throws Exception {
        // Relative paths resolve against the working directory, so this runs from the module root.
        return startBackend(new File("stubs/nights.json"));
    }

    /** The backend stand-in with the given nights, and the app pointed at it. */
    public static BackendStub startBackend(File nights) throws Exception {
        BackendStub backend = new BackendStub(nights, new File("target/ftp"));
        backend.start();
        // commit() writes synchronously, so the host is stored before any activity reads the
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("share_brain", Context.MODE_PRIVATE)
                .edit().putString("server_host", "127.0.0.1").commit();
        return backend;
    }

    /** Saves the activity's window as target/NAME.png and returns its visible texts. */
    public static String screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Sizes are clamped to 1 because createBitmap rejects a zero width or height, as before
        // layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        return texts.toString();
    }

    /** Waits up to 10 s, idling the main looper, until done holds; fails with message otherwise. */
    public static void await(BooleanSupplier done, Object message) throws InterruptedException {
        // 100 rounds of 100 ms gives about 10 s. The looper is idled each round, so work posted
        // from other threads runs.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Assert.assertTrue(String.valueOf(message), done.getAsBoolean());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text view prints its hint in brackets, e.g. the empty name field appears as
            // "[用户名]".
            texts.append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
