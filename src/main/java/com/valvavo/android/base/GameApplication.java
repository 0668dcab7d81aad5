package com.valvavo.android.base;

import android.app.Application;

import java.text.SimpleDateFormat;
import java.util.Random;

public class GameApplication extends Application {
    /**
     * Static reference to the one application object; it stays null until something assigns it.
     */
    private static GameApplication instance = null;
    // random number generator
    private Random random = null;
    // standard date format
    private SimpleDateFormat dateFormat = null;
    // game state
    private GameState gameState = null;
}
