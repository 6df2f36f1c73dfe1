/*
 * Launches the app's main menu under Robolectric against the promo server with its default data,
 * and waits for the promos to load. It then lays out the whole window at the configured screen
 * size and prints the visible views that have an id or text as an indented tree. When native
 * graphics are on, it also draws the window into a PNG. The server is stopped in a finally block,
 * so a failure part way through still shuts it down.
 */
package com.velrerio.photocollage.dppictureeditor.pi1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrerio.promostub.PromoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its users do: the launcher activity, with the promo stand-in server, then
 * prints what the main menu shows and, in native graphics mode, saves a picture of it. Run by
 * the README's start command (its name keeps it out of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.startServer(PromoServer.DEFAULT_DATA);
        try {
            SelectBeautyImage menu = AppTestSupport.launch().get();
            RecyclerView promos = menu.findViewById(R.id.recyclerViewAdBottom);
            // The bottom promo list gets its adapter only once the promos have arrived; printing
            // earlier would show the menu without them.
            AppTestSupport.waitFor(() -> promos.getAdapter() != null);
            View root = menu.getWindow().getDecorView();
            android.util.DisplayMetrics screen = menu.getResources().getDisplayMetrics();
            // The decor view is measured and laid out by hand at the full screen size. With the
            // qualifiers above, that is 360x640 pixels at mdpi. Without this, getWidth and
            // getHeight can be zero and createBitmap would refuse the size.
            root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, screen.widthPixels, screen.heightPixels);
            System.out.println("Main menu of " + menu.getString(R.string.app_name) + ":");
            print(root, "  ");
            // Only in native graphics mode does drawing produce real pixels; in other modes the
            // picture is skipped.
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(picture));
                // The relative path resolves against the working directory; if the target folder
                // is missing, FileOutputStream throws.
                File out = new File("target/main-menu.png");
                try (FileOutputStream stream = new FileOutputStream(out)) {
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
                }
                System.out.println("Picture of the main menu: " + out.getAbsolutePath());
            } else {
                System.out.println("No picture: run with -Drobolectric.graphicsMode=NATIVE, as ./start does.");
            }
        } finally {
            AppTestSupport.stopServer();
        }
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE is skipped with its whole
     * subtree. Views with neither an id nor text are not printed, but their children still are.
     * Indentation grows only under views that have an id. For example, an unnamed layout holding a
     * TextView with text Hi prints the TextView at the layout's own indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id return View.NO_ID, which is -1, so only positive ids are looked up
        // as resource names.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + (id.isEmpty() ? "" : "  "));
            }
        }
    }
}
