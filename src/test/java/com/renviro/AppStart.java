/*
 * Runs the app from its launcher activity, optionally shows the splash screen when the config flag
 * is set, then shows the programme screen before and after a refresh. It asserts nothing. For each
 * screen it prints the title, the text of the rows in every shown list, and the path of a numbered
 * PNG drawn from that screen. Native graphics mode makes the drawing produce real pixels for those
 * PNGs.
 */
package com.renviro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renviro.View.ProgramsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app from its launcher with the stub API server, follows
 * the screens it opens by itself, taps the refresh button it offers, prints what each screen shows
 * and saves a PNG of each in target/screens. It asserts nothing and is not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    /**
     * Numbers the screenshots in the order they are taken; the programme screen is shown twice and
     * so gets two numbers.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        show(Robolectric.buildActivity(InitialActivity.class).setup().get());
        if (com.renviro.Util.Config.getInstance(app()).show_splash_pages) {
            SplashActivity splash = open(SplashActivity.class);
            // The capture waits until the splash image has a drawable, so the PNG does not show a
            // blank image.
            waitFor(() -> ((android.widget.ImageView) splash.findViewById(R.id.imageView)).getDrawable() != null);
            show(splash);
        }
        ProgramsActivity programs = open(ProgramsActivity.class);
        show(programs);
        refresh(programs);
        // The second capture waits until the refreshed list has at least one row.
        waitFor(() -> ((AdapterView<?>) programs.findViewById(R.id.listView)).getCount() > 0);
        show(programs);
    }

    private void show(Activity activity) throws Exception {
        waitFor(() -> true);
        System.out.println("== " + activity.getClass().getSimpleName());
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            System.out.println("   title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        }
        printLists(activity.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so the decor view must already be
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // %02d pads the counter, so files sort in order, for example "03-ProgramsActivity.png".
        File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }

    private static void printLists(View view) {
        // The descent stops at a shown AdapterView and prints its rows through the adapter instead
        // of visiting its children.
        if (view instanceof AdapterView && view.isShown()) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                StringBuilder row = new StringBuilder();
                // Each row is built fresh with a null convertView, so rows that are off screen are
                // printed too.
                texts(adapter.getView(i, null, (ViewGroup) view), row);
                // trim removes only the trailing space, so each row ends with "|", as in "Title |
                // Time |".
                System.out.println("   row: " + row.toString().trim());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void texts(View view, StringBuilder out) {
        // Only the TextView's own visibility is checked, and newlines are flattened so that each
        // row stays on one printed line.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText().toString().replace('\n', ' ')).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
