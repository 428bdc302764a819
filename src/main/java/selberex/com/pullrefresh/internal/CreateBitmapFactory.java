/*
 * Decodes drawable resources into bitmaps using shared static options that prefer RGB_565. Until
 * an instance is constructed, mOptions is null and decoding uses default options.
 */
package selberex.com.pullrefresh.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CreateBitmapFactory {
    public static BitmapFactory.Options mOptions;

    public CreateBitmapFactory() {
        mOptions = new BitmapFactory.Options();
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    public static Bitmap getBitmapFromImage(int res, Context context) {
        return BitmapFactory.decodeResource(context.getResources(), res, mOptions);
    }
}
