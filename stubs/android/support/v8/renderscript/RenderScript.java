// Stand-in for the RenderScript support library (not served): the program only makes a context.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    public static RenderScript create(Context context) {
        // Returns an empty object; the real create sets up a RenderScript context on the device.
        return new RenderScript();
    }
}
