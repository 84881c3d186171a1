package mobi.evraren.garsavex.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class DisplayUtils {

    /**
     * @return the size of the default display in pixels, x the width and y the height in the
     * current orientation
     */
    public static Point getScreenResolution(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }
}
