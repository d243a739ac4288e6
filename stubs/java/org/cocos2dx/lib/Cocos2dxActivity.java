// Stand-in for the Cocos2d-x engine's activity: a plain Activity. There is no GL thread here, so
// runOnGLThread queues the runnable on the main thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;

public class Cocos2dxActivity extends Activity {
    /**
     * Cocos2d-x itself runs it on the GL thread.
     */
    public void runOnGLThread(Runnable runnable) {
        new Handler(getMainLooper()).post(runnable);
    }
}
