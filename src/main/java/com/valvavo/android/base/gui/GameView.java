package com.valvavo.android.base.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * In the GameView class we build the actual view. The view contains a
 * surfaceholder (in which our rendering can take place) and the mainloop i.e.
 * the thread which is responsible for calling our render method.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	/** Debugging tag */
	private static String TAG = GameView.class.getName();
	/** The actual rendering is handled in another thread */
	private RenderThread renderThread;
	/** Keep a reference to the surface holder */
	private SurfaceHolder surfaceHolder;
	/*
	 * Certain events (e.g. touching the map), can have an concrete effect on
	 * the game. These events are simply passed back to the main application
	 * through the callback
	 */
	private GameCallback callback;
	/**
	 * offsetX and offsetY are static, so every GameView shares them and a new view starts at the
	 * last committed scroll position.
	 */
	boolean running = true;
	private static int offsetX = 0;
	private static int offsetY = 0;
	private int mapWidth = 0;
	private int mapHeight = 0;
	private int touchDownX = 0;
	private int touchDownY = 0;
	private int lastTouchX = 0;
	private int lastTouchY = 0;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The XML constructor leaves the map size at 0; only this constructor sets the scroll bounds.
	 */
	public GameView(Context context, int mapWidth, int mapHeight) {
		super(context);
		this.mapWidth = mapWidth;
		this.mapHeight = mapHeight;
		init(context);
	}

	/**
	 * The context must implement GameCallback, otherwise the cast throws ClassCastException while
	 * the view is built.
	 */
	private void init(Context context) {
		/*
		 * The context is the activity starting up the view. Since this activity
		 * implements the Callback interface we cast context to Callback. In
		 * other situations this may be a good place to use a Context reference
		 * instead.
		 */
		callback = (GameCallback) context;
		/*
		 * Since we implement the callback of the surfaceholder add the
		 * surfaceholder we keep a reference
		 */
		surfaceHolder = getHolder();
		// Registering here routes surfaceCreated, surfaceChanged and surfaceDestroyed to the
		// render thread.
		surfaceHolder.addCallback(this);
		// make sure we get key events
		setFocusable(true);
	}

	/**
	 * Shows the drag in progress without storing it; the stored offset changes only on ACTION_UP.
	 * Dragging right moves the viewport left, e.g. offsetX 100, down at 50, now at 80 gives shiftX
	 * 70.
	 */
	private void updateViewport() {
		int vpHeight = getHeight();
		int vpWidth = getWidth();
		// calculate new view coordinates
		int shiftX = offsetX + touchDownX - lastTouchX;
		int shiftY = (offsetY + touchDownY) - lastTouchY;
		// limit offsets to map size
		if (shiftX < 0)
			shiftX = 0;
		if (shiftY < 0)
			shiftY = 0;
		// The left and top clamps run first, so a map smaller than the view ends with a negative
		// shift.
		if (shiftX + vpWidth > mapWidth) {
			shiftX = mapWidth - vpWidth;
		}
		if (shiftY + vpHeight > mapHeight) {
			shiftY = mapHeight - vpHeight;
		}
		// notify/update the renderer
		renderThread.setViewOffset(shiftX, shiftY);
	}

	/**
	 * Suspend rendering
	 */
	public final void pauseRendering() {
		// renderThread is only created in startRendering, so that must have run before this and
		// the other forwarding methods.
		renderThread.pauseRendering();
	}

	/**
	 * Centers the viewport on the given map position, limited to the map size
	 */
	public final void setScrollPosition(int x, int y) {
		// The 240x320 fallback only affects centring; the edge clamps below use the real view
		// size.
		int vpWidth = getWidth();
		int vpHeight = getHeight();
		// set the default viewport, if the GameView has a size this is
		// ignored
		if (vpWidth <= 0)
			vpWidth = 240;
		if (vpHeight <= 0)
			vpHeight = 320;
		// Example: x 500 in a 240-wide view gives offsetX 380.
		offsetX = x - (vpWidth / 2);
		offsetY = y - (vpHeight / 2);
		if (offsetX < 0)
			offsetX = 0;
		if (offsetY < 0)
			offsetY = 0;
		if (offsetX + getWidth() > mapWidth) {
			offsetX = mapWidth - getWidth();
		}
		if (offsetY + getHeight() > mapHeight) {
			offsetY = mapHeight - getHeight();
		}
		// notify/update the renderer
		renderThread.setViewOffset(offsetX, offsetY);
	}

	/**
	 * Starts the rendering with the given renderer
	 * 
	 * @param renderer
	 *            the renderer that will render the actual game data. Must be
	 *            Thread-Safe
	 */
	public final void startRendering(Renderer renderer) {
		// create the thread and pass it a reference to the surface holder and
		// the renderer (which does the actual rendering)
		renderThread = new RenderThread(this, surfaceHolder, renderer);
		// start the rendering
		renderThread.start();
	}

	public final void stopRendering() {
		// stop the rendering
		renderThread.stopRendering();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// stop the rendering
		renderThread.stopRendering();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = (int) (event.getX());
			lastTouchX = touchDownX;
			touchDownY = (int) (event.getY());
			lastTouchY = touchDownY;
			// touchDownX equals lastTouchX at this point, so x is offsetX plus the touch point,
			// i.e. the tapped map coordinate.
			int x = (int) ((offsetX + (touchDownX - lastTouchX)) + event.getX());
			int y = (int) ((offsetY + (touchDownY - lastTouchY)) + event
					.getY());
			callback.onMapTouched(x, y);
			updateViewport();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			lastTouchX = (int) (event.getX());
			lastTouchY = (int) (event.getY());
			updateViewport();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Stores the finished drag, clamped the same way as updateViewport.
			offsetX = offsetX + touchDownX - lastTouchX;
			offsetY = (offsetY + touchDownY) - lastTouchY;
			if (offsetX < 0)
				offsetX = 0;
			if (offsetY < 0)
				offsetY = 0;
			if (offsetX + getWidth() > mapWidth)
				offsetX = mapWidth - getWidth();
			if (offsetY + getHeight() > mapHeight)
				offsetY = mapHeight - getHeight();

			// Zeroing both points makes their difference zero, so updateViewport then shows
			// exactly the stored offset.
			lastTouchX = 0;
			touchDownX = 0;
			lastTouchY = 0;
			touchDownY = 0;
			updateViewport();
		}
		// Consuming every event keeps MOVE and UP events coming to this view for the whole
		// gesture.
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// pass the focus change on to the rendering thread
		renderThread.setWindowFocus(hasWindowFocus);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		renderThread.setSurfaceSize(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		renderThread.onSurfaceCreated();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		renderThread.onSurfaceDestroyed();
	}
}
