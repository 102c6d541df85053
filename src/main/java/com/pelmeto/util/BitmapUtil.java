package com.pelmeto.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BitmapUtil
{
    /**
     * Soft references to bitmaps offered for reuse as inBitmap. recycleBitmap caps the set at 10,
     * and entries leave it when taken or when the reference is cleared.
     */
    private static final Set<SoftReference<Bitmap>> reusableBitmaps = Collections.synchronizedSet(new HashSet<>());

    /**
     * Returns null for a null array or when decoding fails.
     */
    public static Bitmap getBitmapFromByteArray(byte[] array)
    {
        Bitmap bitmap = null;
        if (array != null)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads the image's size first, so that only a large enough pooled bitmap is reused.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(array, 0, array.length, options);
            options.inJustDecodeBounds = false;
            addInBitmapOptions(options);

            try {
                // If the decoder still throws IllegalArgumentException, the result stays null.
                bitmap = BitmapFactory.decodeByteArray(array, 0, array.length, options);
            } catch (IllegalArgumentException illegalArgumentException) {
                Log.d("BitmapUtil", illegalArgumentException.getLocalizedMessage());
            }
        }

        return bitmap;
    }

    public static byte[] getByteArrayFromBitmap(Bitmap bitmap)
    {
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, blob);
        return blob.toByteArray();
    }

    /**
     * Loads the bitmap at the uri, scaled to the container's size and rotated by its EXIF orientation.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri mUri, View mContainer)
    {
        Bitmap originalBitmap = null;
        // A container that is not yet laid out reports 0, createScaledBitmap then throws, and the
        // catch returns the unscaled original.
        int width = mContainer.getWidth();
        int height = mContainer.getHeight();
        Bitmap scaledBitmap = null, rotatedBitmap = null;
        Matrix matrix  = null;
        String photoPath = null;
        try
        {
            photoPath = getRealPathFromURI(context, mUri);
            File file = new File(photoPath);
            originalBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), mUri);
            // Scaling runs before rotation, so for 90 or 270 degrees a 400x300 container yields a
            // 300x400 result.
            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true);
            Log.d("BitmapUtil", "createScaledBitmap(..)");
            // EXIF is read only through a readable file path; otherwise the image is not rotated.
            if (file.exists() && file.canRead())
            {
                ExifInterface exif = new ExifInterface(photoPath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation)
                {
                    case ExifInterface.ORIENTATION_ROTATE_90: {
                        matrix = new Matrix();
                        matrix.postRotate(90);
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_180: {
                        matrix = new Matrix();
                        matrix.postRotate(180);
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_270: {
                        matrix = new Matrix();
                        matrix.postRotate(270);
                        break;
                    }
                }
            }

            // Normal, undefined and mirrored orientations leave matrix null and return the scaled
            // bitmap unrotated.
            if (matrix == null)
                return scaledBitmap;

            rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            Log.d("BitmapUtil", "createBitmap(..)");
            return rotatedBitmap;


        } catch (Exception e) {
            Log.e("BitmapUtil", "getBitmapFromUri() :: error while performing operations :: " + e.getMessage());
        }
        // On error, the scaled bitmap if one was made, else the original, which may be null.
        return scaledBitmap != null ? scaledBitmap : originalBitmap;
    }

    /**
     * @param context
     * @param uri Uri of the image
     * @param width required
     * @param height required
     * @return Bitmap center cropped. null on error
     */
    public static Bitmap scaleCenterCrop(Context context, Uri uri, int width, int height)
    {
        if (width <= 0 || height <= 0)
        {
            return null;
        }

        Bitmap source = null;
        try {
            String photoPath = getRealPathFromURI(context, uri);
            File file = new File(photoPath);
            ExifInterface exifInterface = null;
            InputStream stream = null;
            // On API 24 and later EXIF is read from the content stream; earlier versions need a
            // readable file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                stream = context.getContentResolver().openInputStream(uri);
                try {
                    exifInterface = new ExifInterface(stream);
                } catch (Exception exception) {
                    stream.close();
                    throw exception;
                }
            }
            else if (file.exists() && file.canRead())
            {
                exifInterface = new ExifInterface(photoPath);
            }

            Matrix matrix  = null;
            if (exifInterface != null)
            {
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation)
                {
                    case ExifInterface.ORIENTATION_ROTATE_90: {
                        matrix = new Matrix();
                        matrix.postRotate(90);
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_180: {
                        matrix = new Matrix();
                        matrix.postRotate(180);
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_270: {
                        matrix = new Matrix();
                        matrix.postRotate(270);
                        break;
                    }
                }

                if (stream != null)
                {
                    try {
                        stream.close();
                    } catch (IOException exception) {
                        //ignore
                    }
                }
            }

            Bitmap original = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            if (matrix != null)
            {
                // Rotation happens before cropping, so width and height refer to the upright
                // image.
                original = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
            }

            source = original;
        } catch (Exception e) {
            // Any failure to read or rotate the image yields null.
            return null;
        }

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) width / sourceWidth;
        float yScale = (float) height / sourceHeight;
        // Example: source 1000x500, target 200x200 gives xScale 0.2, yScale 0.4, scale 0.4. The
        // crop is 500x500 from x=250, y=0, scaled to 200x200.
        float scale = Math.max(xScale, yScale);

        // If we're already the appropriate size, don't bother scaling.
        if (width == sourceWidth && height == sourceHeight)
        {
            return source;
        }

        //resize
        Matrix resize = new Matrix();
        resize.setScale(scale, scale);

        int croppedWidth = Math.round(width / scale);
        int croppedHeight = Math.round(height / scale);
        int middleWidth = (int) (sourceWidth * 0.5f);
        int middleHeight = (int) (sourceHeight * 0.5f);
        int cropX = middleWidth - (croppedWidth / 2);
        // Clamping keeps the crop rectangle inside the source.
        cropX = Math.max(Math.min(cropX, sourceWidth - croppedWidth), 0); //clamp

        int cropY = middleHeight - (croppedHeight / 2);
        cropY = Math.max(Math.min(cropY, sourceHeight - croppedHeight), 0); //clamp

        Bitmap resizedBitmap = Bitmap.createBitmap(source, cropX, cropY, croppedWidth, croppedHeight, resize, true);

        return resizedBitmap;
    }

    /**
     * Does not free the bitmap; it keeps a soft reference so a later decode may write into its
     * pixels, so the caller should stop drawing it. Once 10 entries are held, further bitmaps are
     * ignored.
     */
    public static void recycleBitmap(Bitmap bitmap)
    {
        if(bitmap == null) return;
        // Cleared references still count toward the limit until getBitmapFromReusableSet prunes
        // them.
        if(reusableBitmaps.size()<10)
        {
            Log.d("BitmapUtil", "Adding bitmap to reusable set: " + bitmap);
            reusableBitmaps.add(new SoftReference<Bitmap>(bitmap));
        }
    }

    /**
     * Adds in a bitmap to options if possible. If no such bitmap exists, options will be unmodified.
     */
    private static void addInBitmapOptions(BitmapFactory.Options options)
    {
        // inBitmap only works with mutable bitmaps so force the decoder to
        // return mutable bitmaps.
        options.inMutable = true;

        if (reusableBitmaps != null)
        {
            // Try and find a bitmap to use for inBitmap
            Bitmap inBitmap = getBitmapFromReusableSet(options);

            if (inBitmap != null)
            {
                Log.d("BitmapUtil", "addInBitmapOptions(): reusing " + inBitmap);
                options.inBitmap = inBitmap;
            }
        }
    }

    /**
     * @return Bitmap that case be used for inBitmap
     */
    private static Bitmap getBitmapFromReusableSet(BitmapFactory.Options options)
    {
        // Iterating a synchronizedSet needs manual locking on the set, so iteration and removal
        // run inside the synchronized block.
        if (!reusableBitmaps.isEmpty())
        {
            synchronized (reusableBitmaps)
            {
                final Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps.iterator();
                Bitmap item = null;

                while (iterator.hasNext())
                {
                    item = iterator.next().get();

                    if (null != item && item.isMutable())
                    {
                        // Check to see it the item can be used for inBitmap
                        if (canUseForInBitmap(item, options))
                        {
                            // Remove from reusable set so it can't be used again
                            iterator.remove();
                            return item;
                        }
                    }
                    else
                    {
                        // Remove from the set if the reference has been cleared
                        iterator.remove();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Return true if a bitmap can be reused for inBitmap given the sample size and width/height of the new image.
     * @param candidate Bitmap to check
     */
    private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options options)
    {
        // From Android 4.4 (KitKat) onward we can re-use if the byte size of the new bitmap is smaller than the reusable bitmap candidate allocation byte count.

        int width = options.outWidth;
        int height = options.outHeight;
        // Before KitKat, a bitmap can only be reused with the same dimensions and a sample size of
        // 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Compare the byte size of the new bitmap against the allocation of the candidate bitmap.
            return width * height * getBytesPerPixel(candidate.getConfig()) <= candidate.getAllocationByteCount();
        }
        else
        {
            // On earlier versions, the dimensions must match
            return candidate.getWidth() == width && candidate.getHeight() == height && options.inSampleSize == 1;
        }
    }

    /**
     * A helper function to return the byte usage per pixel of a bitmap based on its configuration.
     */
    private static int getBytesPerPixel(Bitmap.Config config)
    {
        if (config == Bitmap.Config.ARGB_8888) return 4;
        if (config == Bitmap.Config.RGB_565) return 2;
        if (config == Bitmap.Config.ARGB_4444) return 2;
        if (config == Bitmap.Config.ALPHA_8) return 1;
        return 1;
    }

    /**
     * Returns the "_data" column for the uri, or "" when the query yields no cursor. On any
     * exception, such as a missing column or an empty cursor, it returns the uri's path.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri)
    {
        Cursor cursor = null;
        String mPath = contentUri.getPath();
        try {
            String[] proj = { "_data" };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if(cursor != null)
            {
                int column_index = cursor.getColumnIndexOrThrow("_data");
                cursor.moveToFirst();
                mPath = cursor.getString(column_index);
                return mPath;
            }
            else
            {
                return "";
            }

        } catch (Exception e) {
            Log.e("BitmapUtil", "getRealPathFromUri(..) :: "+e.getMessage());

            return mPath;
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }
}
