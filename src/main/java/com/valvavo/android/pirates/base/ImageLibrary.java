package com.valvavo.android.pirates.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.valvavo.android.pirates.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Loads and caches the game's images.
 */
public class ImageLibrary {
    public static final String TAG= ImageLibrary.class.getName();
    /**
     * ARGB_4444 keeps an alpha channel at two bytes per pixel. RGB_565 has no alpha channel and is
     * used only for the base map.
     */
    public static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.ARGB_4444;
    public static final Bitmap.Config FAST_BITMAP_CONFIG = Bitmap.Config.RGB_565;

    public Paint basePaint= new Paint();
    private Bitmap baseMap_;
    private Resources resources_;

    private HashMap<String, Bitmap> bitmaps_= new HashMap<String, Bitmap>();
    private HashMap<String, Drawable> drawables_= new HashMap<String, Drawable>();

    public void load(Context context) {
        resources_ = context.getResources();
        baseMap_ = loadBitmap(resources_.getDrawable(R.drawable.game_map), FAST_BITMAP_CONFIG);
    }

    /**
     * After this, bitmaps_ and drawables_ are null and load does not recreate them, so getBitmap
     * must not be called again. Only the base map is rebuilt later, lazily, by getBaseMap.
     */
    public void release() {
        baseMap_.recycle();
        baseMap_= null;

        bitmaps_.clear();
        bitmaps_= null;

        Collection<Drawable> cd= drawables_.values();
        Iterator<Drawable> itrd= cd.iterator();
        while(itrd.hasNext()) {
            Drawable dr= itrd.next();
            // Clearing the callback detaches each Drawable from any View it was attached to, so
            // the cached Drawable does not keep that View reachable.
            dr.setCallback(null);
        }
        drawables_.clear();
        drawables_= null;
    }

    /**
     * Generates a Bitmap image from a Drawable.
     *
     * @param sprite The Drawable to convert.
     * @return The Bitmap image.
     */
    public Bitmap loadBitmap(Drawable sprite) {
        return loadBitmap(sprite, DEFAULT_BITMAP_CONFIG);
    }

    /**
     * Generates a Bitmap image from a Drawable with a specific Bitmap configuration.
     *
     * @param sprite The Drawable to convert.
     * @param bmpConfig Bitmap configuration used to determine bitmap color depth.
     * @return The Bitmap image.
     */
    public Bitmap loadBitmap(Drawable sprite, Bitmap.Config bmpConfig) {
        // The bitmap takes the Drawable's intrinsic size. A Drawable without one reports -1, and
        // createBitmap rejects sizes that are not positive.
        int width= sprite.getIntrinsicWidth();
        int height= sprite.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, bmpConfig);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, because a Drawable renders only inside its bounds.
        sprite.setBounds(0,0,width,height);
        sprite.draw(canvas);
        return bitmap;
    }

    /**
     * Get a Bitmap based on its name.
     *
     * @param key Name of bitmap to retrieve.
     * @return The Bitmap.
     */
    public Bitmap getBitmap(String key) {
        // Only successful loads are cached, so a missing key is looked up again on every call.
        Bitmap img= bitmaps_.get(key);
        if(img != null){
            return img;
        }
        try {
            // An unknown name gives identifier 0, which makes getDrawable throw NotFoundException.
            // That case returns null and is reported to Flurry.
            img= loadBitmap(resources_.getDrawable(resources_.getIdentifier(key,"drawable","com.valvavo.android.pirates")));
        }
        catch(Resources.NotFoundException nfe) {
            // Handle Flurry error
            FlurryAgent.onError("BitmapNotFound", "Could not find resource: " + key, TAG);
            return null;
        }

        if(img == null){
            Log.e(TAG, "Could not find bitmap referenced by " + key);
        }
        else {
            bitmaps_.put(key, img);
        }

        return img;
    }

    public Bitmap getBaseMap() {
        // Rebuilds the map when release has cleared it.
        if(baseMap_ == null) {
            baseMap_ = loadBitmap(resources_.getDrawable(R.drawable.game_map), FAST_BITMAP_CONFIG);
        }
        return baseMap_;
    }

    /**
     * Get a Drawable based on its name.
     *
     * @param key Name of drawable to retrieve.
     * @return The Drawable.
     */
    public Drawable getDrawable(String key) {

        // This is not cached, so each call yields a fresh Drawable. An unknown key throws
        // NotFoundException to the caller.
        Drawable img= resources_.getDrawable(resources_.getIdentifier(key,"drawable","com.valvavo.android.pirates"));

        return img;
    }

    public static Drawable loadDrawable(Context c, String key) {
        Drawable img= c.getResources().getDrawable(c.getResources().getIdentifier(key,"drawable","com.valvavo.android.pirates"));
        return img;
    }
}
