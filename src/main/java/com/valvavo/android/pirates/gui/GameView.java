package com.valvavo.android.pirates.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valvavo.android.pirates.GameActivity;

/**
 * GameView.java
 *
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * The TAG used for debugging
     */
    public static final String TAG = GameView.class.getName();

    /**
     * Static, so the map offset is shared by every GameView and is kept when a new view is built.
     */
    static int mapX_ = 0;
    static int mapY_ = 0;

    /**
     * Drag in progress: (down - move) is the pending offset, applied on top of mapX_/mapY_ until
     * ACTION_UP commits it.
     */
    int downX_ = 0;
    int downY_ = 0;
    int moveX_ = 0;
    int moveY_ = 0;

    GameActivity game_;

    // The thread that actually draws the animation
    private GameViewThread thread_;

    public GameView(Context context) {
        super(context);

        this.game_ = (GameActivity) context;

        // register our interest in hearing about changes to our surface
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        // create thread only; it's started in surfaceCreated()
        thread_ = new GameViewThread(getHolder());

        setFocusable(true); // make sure we get key events
    }

    /**
     * This constructor is used for inflating this object from an XML
     *
     * @param context
     * @param attrs
     */
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.game_ = (GameActivity) context;
        // register our interest in hearing about changes to our surface
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        // create thread only; it's started in surfaceCreated()
        thread_ = new GameViewThread(getHolder());

        setFocusable(true); // make sure we get key events
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // On a fresh touch the drag fields are zero, so this is just the map offset. The
            // screen point becomes a map point: mapX_ 100 plus touch x 40 selects x 140.
            int setX = mapX_ + (downX_ - moveX_);
            int setY = mapY_ + (downY_ - moveY_);
            // Clamped as draw() clamps, so the tap selects the point the screen shows.
            if (setX < 0)
                setX = 0;
            if (setY < 0)
                setY = 0;
            if (setX + this.getWidth() > game_.getMapWidth())
                setX = game_.getMapWidth() - this.getWidth();
            if (setY + this.getHeight() > game_.getMapHeight())
                setY = game_.getMapHeight() - this.getHeight();
            game_.selectArea((int) (setX + event.getX()), (int) (setY + event.getY()));
            downX_ = (int) event.getX();
            moveX_ = downX_;
            downY_ = (int) event.getY();
            moveY_ = downY_;

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            moveX_ = (int) event.getX();
            moveY_ = (int) event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Commit the drag: a finger moving left scrolls right, e.g. mapX_ 100, down 200, move
            // 150 gives 150. The upper clamp runs last, so a map narrower than the view leaves a
            // negative offset.
            mapX_ = mapX_ + (downX_ - moveX_);
            mapY_ = mapY_ + (downY_ - moveY_);
            if (mapX_ < 0)
                mapX_ = 0;
            if (mapY_ < 0)
                mapY_ = 0;
            if (mapX_ + this.getWidth() > game_.getMapWidth())
                mapX_ = game_.getMapWidth() - this.getWidth();
            if (mapY_ + this.getHeight() > game_.getMapHeight())
                mapY_ = game_.getMapHeight() - this.getHeight();
            // Zero all four so the pending term (down - move) read by draw() is 0 between
            // gestures.
            moveX_ = 0;
            downX_ = 0;
            moveY_ = 0;
            downY_ = 0;
        }
        // Consuming every event keeps MOVE and UP events coming to this view.
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    }

    /* Callback invoked when the surface dimensions change. */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /*
     * Callback invoked when the Surface has been created and is ready to be used.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // start the thread here so that we don't busy-wait in run()
        // waiting for the surface to be created
        if (thread_ == null)
            thread_ = new GameViewThread(getHolder());

        // A Thread can be started only once. surfaceDestroyed and pause null thread_, so a fresh
        // one is built above next time.
        thread_.setRunning(true);
        thread_.start();
    }

    /*
     * Callback invoked when the Surface has been destroyed and must no longer be
     * touched. WARNING: after this method returns, the Surface/Canvas must never
     * be touched again!
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // we have to tell thread to shut down & wait for it to finish, or else
        // it might touch the Surface after we return and explode
        if (thread_ != null) {
            // Blocks until run() sees run_ false and finishes its current frame. Interrupts are
            // swallowed and the join retried.
            boolean retry = true;
            thread_.setRunning(false);
            while (retry) {
                try {
                    thread_.join();
                    retry = false;
                } catch (InterruptedException e) {
                    // we will try it again and again...
                }
            }
        }
        // The finished thread cannot be restarted, so drop it.
        thread_ = null;

    }

    /**
     * Centres the view on pos, e.g. width 480 and pos.x 1000 give mapX_ 760. No clamping here;
     * draw() clamps each frame.
     */
    public void moveView(Point pos) {
        mapX_ = pos.x - (this.getWidth() / 2);
        mapY_ = pos.y - (this.getHeight() / 2);
    }

    /**
     * Sets the top-left corner directly, unclamped.
     */
    public void moveView(int x, int y) {
        mapX_ = x;
        mapY_ = y;
    }

    /**
     * Render loop: locks, draws and posts the surface while run_ is set.
     */
    class GameViewThread extends Thread {
        /**
         * Handle to the surface manager object we interact with
         */
        private SurfaceHolder surfaceHolder_;

        /**
         * Indicate whether the surface has been created & is ready to draw
         */
        private volatile boolean run_ = false;

        public GameViewThread(SurfaceHolder surfaceHolder) {
            // get handles to some important objects
            surfaceHolder_ = surfaceHolder;
        }

        public void setRunning(boolean run) {
            // Indicate whether the surface has been created & is ready to draw
            run_ = run;
        }

        public boolean isRunning() {
            return run_;
        }

        @Override
        public void run() {
            while (run_) {
                Canvas c = null;
                try {
                    // lockCanvas can return null. draw() skips a null canvas and only a non-null
                    // one is unlocked.
                    c = surfaceHolder_.lockCanvas(null);
                    synchronized (surfaceHolder_) {
                        draw(c);
                    }
                } finally {
                    // do this in a finally so that if an exception is thrown
                    // during the above, we don't leave the Surface in an
                    // inconsistent state
                    if (c != null) {
                        surfaceHolder_.unlockCanvasAndPost(c);
                    }
                }
            }
        }

        private void draw(Canvas canvas) {
            if (canvas != null) {
                if (game_.isMapImageReady()) {
                    // Saved here for the restore() that ends the frame.
                    canvas.save();
                    canvas.drawColor(Color.BLACK);
                    Rect areaSize, canvasSize;
                    int canvasH = canvas.getHeight();
                    int canvasW = canvas.getWidth();
                    // Same pending-drag offset as onTouchEvent, so the map follows the finger
                    // before release. The clamp works on a local copy and leaves mapX_/mapY_
                    // unchanged.
                    int setX = mapX_ + (downX_ - moveX_);
                    int setY = mapY_ + (downY_ - moveY_);
                    if (setX < 0)
                        setX = 0;
                    if (setY < 0)
                        setY = 0;
                    if (setX + canvasW > game_.getMapWidth())
                        setX = game_.getMapWidth() - canvasW;
                    if (setY + canvasH > game_.getMapHeight())
                        setY = game_.getMapHeight() - canvasH;
                    // The source rectangle in map pixels is the same size as the canvas, so the
                    // bitmap is copied 1:1.
                    areaSize = new Rect(setX, setY, setX + canvasW, setY + canvasH);
                    canvasSize = new Rect(0, 0, canvasW, canvasH);
                    Bitmap map = game_.getMapImage();
                    if (map != null) {
                        canvas.drawBitmap(map, areaSize, canvasSize, null);
                    }
                    canvas.restore();
                }
            }
        }
    }

    public void resume() {
        // start the thread here so that we don't busy-wait in run()
        // waiting for the surface to be created
        if (thread_ == null)
            thread_ = new GameViewThread(getHolder());
        // Only start a thread that is not alive; starting a live thread throws.
        if (!thread_.isRunning()) {
            thread_.setRunning(true);
        }
        if (!thread_.isAlive()) {
            thread_.start();
        }
    }

    /**
     * Pauses the gameView()
     *
     */

    public void pause() {
        // we have to tell thread to shut down & wait for it to finish, or else
        // it might touch the Surface after we return and explode
        if (thread_ != null) {
            boolean retry = true;
            thread_.setRunning(false);
            while (retry) {
                try {
                    thread_.join();
                    retry = false;
                } catch (InterruptedException e) {
                    // we will try it again and again...
                }
            }
        }
        thread_ = null;
    }
}
