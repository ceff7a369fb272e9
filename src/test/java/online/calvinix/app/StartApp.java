/*
 * Starts the app under Robolectric with native graphics and no assertions, as a way to look at the
 * start screen: it launches MainActivity, lets its looper run for 8 seconds, then prints the
 * toolbar title, the name of the fragment in the main container and the visible texts of that
 * fragment. It then draws the whole window into a bitmap and writes it as a PNG file.
 */
package online.calvinix.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): Robolectric is the app's host here. It starts MainActivity from
 * the launcher intent, keeps its looper going until the start screen has loaded, prints what the
 * screen shows and saves a screenshot to target/start-screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.prepare();
        ActivityController<MainActivity> controller = AppHost.launch();
        MainActivity activity = controller.get();
        // The condition never holds, so the wait runs its full 8 seconds, giving time for the
        // start screen to load its content.
        AppHost.settle(() -> false, 8000);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar title is preferred; the activity title is the fallback when there is no
        // toolbar view.
        System.out.println("Title: " + (toolbar != null ? toolbar.getTitle() : activity.getTitle()));
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_first);
        System.out.println("Screen: " + (fragment == null ? "none" : fragment.getClass().getSimpleName()));
        if (fragment != null && fragment.getView() != null) {
            print(fragment.getView());
        }
        View decor = activity.getWindow().getDecorView();
        try {
            // Each side is at least 1 pixel because Bitmap.createBitmap rejects a zero width or
            // height, which a window that was never laid out would give.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("No screenshot here: " + e);
        }
    }

    /** Prints the visible texts of the screen, list items included. */
    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree, so nothing inside a hidden group is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            // Only the item count of a list is printed; the texts of the items come from walking
            // its child views, so only items that have been laid out appear.
            System.out.println(" list of " + (list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()) + " items:");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
