package com.valvavo.android.pirates;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.valvavo.android.pirates.game.Area;
import com.valvavo.android.pirates.game.Campaign;
import com.valvavo.android.pirates.gui.GameView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.function.UnaryOperator;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the game as a person does: from the title screen through the new pirate screen to the
 * map, and taps on the map. Dice fix the game's random draws for a test.
 */
public final class Play {
    private Play() {
    }

    /** Title screen, New Pirate, the given choices, Start: the GameActivity that Start opens. */
    public static ActivityController<GameActivity> newCampaign(String name, String ship, int shipType, int nation,
                                                               int difficulty) {
        Pirates title = Robolectric.setupActivity(Pirates.class);
        Screen.click(title, R.id.NewPirateButton);
        ((EditText) title.findViewById(R.id.NewPirateName)).setText(name);
        ((EditText) title.findViewById(R.id.NewShipName)).setText(ship);
        ((Spinner) title.findViewById(R.id.NewShipSpinner)).setSelection(shipType);
        ((Spinner) title.findViewById(R.id.NewEmpireSpinner)).setSelection(nation);
        ((Spinner) title.findViewById(R.id.NewDifficultySpinner)).setSelection(difficulty);
        Screen.click(title, R.id.NewPirateStart);
        return open(title);
    }

    /** A new Normal campaign as a British sloop. */
    public static GameActivity newCampaign() {
        return newCampaign("Anne", "Swift", 0, 0, Pirates.DIFFICULTY_NORMAL).get();
    }

    /** Opens the activity the given screen started last, as Android would. */
    public static ActivityController<GameActivity> open(Pirates title) {
        Intent intent = shadowOf(title).getNextStartedActivity();
        return Robolectric.buildActivity(GameActivity.class, intent).setup();
    }

    /**
     * A new Normal campaign as a British sloop, saved and left; its autosave.xml changed by edit;
     * then Continue on the title screen.
     */
    public static GameActivity continueSaved(UnaryOperator<String> edit) throws IOException {
        ActivityController<GameActivity> first = newCampaign("Anne", "Swift", 0, 0, Pirates.DIFFICULTY_NORMAL);
        first.pause().stop().destroy();
        Path save = first.get().getFileStreamPath("autosave.xml").toPath();
        Files.write(save, edit.apply(new String(Files.readAllBytes(save), UTF_8)).getBytes(UTF_8));
        Pirates title = Robolectric.setupActivity(Pirates.class);
        Screen.click(title, R.id.ContinuePirateButton);
        return open(title).get();
    }

    /** Taps the map at the area's ship point, with the map scrolled to its top-left corner. */
    public static void tap(GameActivity game, Area area) {
        GameView map = (GameView) game.findViewById(R.id.SurfaceGameView);
        map.moveView(0, 0);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, area.getPos().x + 1, area.getPos().y + 1, 0);
        map.dispatchTouchEvent(down);
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, area.getPos().x + 1, area.getPos().y + 1, 0));
    }

    /**
     * Fixes every draw of the game's dice: each draw gives value (or bound-1 when value is not
     * below it). 0 makes every roll a success, 99 every roll a failure.
     */
    public static void dice(GameActivity game, int value) {
        dice(game, new Random() {
            @Override
            public int nextInt(int bound) {
                return Math.min(value, bound - 1);
            }

            @Override
            public double nextDouble() {
                return value / 100.0;
            }
        });
    }

    /** Puts fixed in place of the game's and the campaign's random generators. */
    public static void dice(GameActivity game, Random fixed) {
        set(GameActivity.class, null, "random_", fixed);
        set(Campaign.class, game.campaign_, "random_", fixed);
    }

    private static void set(Class<?> type, Object target, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
