package com.valvavo.android.pirates;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLooper;

/**
 * What a person sees of an activity: its visible texts, a click on a widget, and a PNG of it.
 */
public final class Screen {
    private Screen() {
    }

    /** Visible texts of the activity's content, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The text of a TextView under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of a TextView of the activity's content. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The address the help or support screen's web view loaded last. */
    public static String helpUrl(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.HelpWebview)).getLastLoadedUrl();
    }

    /** Row row of the cargo list of the current content, bound afresh. */
    public static View cargoRow(Activity activity, int row) {
        ListView list = (ListView) activity.findViewById(R.id.CargoListView);
        shadowOf(list).populateItems();
        return list.getChildAt(row);
    }

    public static boolean enabled(Activity activity, int id) {
        return activity.findViewById(id).isEnabled();
    }

    /** The drawable resource the screen's ViewLayout background was loaded from. */
    public static int background(Activity activity) {
        return shadowOf(activity.findViewById(R.id.ViewLayout).getBackground()).getCreatedFromResId();
    }

    /** Clicks an enabled widget of the current content, as a tap does. */
    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertTrue("not enabled: " + activity.getResources().getResourceEntryName(id), v.isEnabled());
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lays the window out at 480x800 and writes it to target/screen-NAME.png. */
    public static File save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
