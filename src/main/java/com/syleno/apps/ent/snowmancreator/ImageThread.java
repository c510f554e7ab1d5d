package com.syleno.apps.ent.snowmancreator;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

//Continuously draws the panel onto its surface while running
class ImageThread extends Thread {

    private SurfaceHolder _surfaceHolder;
    private EditImageView _panel;
    private volatile boolean _run = false;

    public ImageThread(SurfaceHolder surfaceHolder, EditImageView panel) {
        _surfaceHolder = surfaceHolder;
        _panel = panel;
    }

    public void setRunning(boolean run) {
        _run = run;
    }
    
    public SurfaceHolder getSurfaceHolder() {
    	return _surfaceHolder;
    }

    @Override
    public void run() {
        Canvas c;
        // Exits after the current frame once setRunning(false) is called.
        while (_run) {
            c = null;
            try {
                c = _surfaceHolder.lockCanvas(null);
                // EditImageView takes this same lock when changing its item list, so a frame sees
                // a consistent list.
                synchronized (_surfaceHolder) {
                    _panel.onDraw(c);
                }
            } catch (Exception e) {
			} finally {
                // do this in a finally so that if an exception is thrown
                // during the above, we don't leave the Surface in an
                // inconsistent state
                if (c != null) {
                    // Posts only when lockCanvas returned a canvas; it gives null while the
                    // surface is unavailable.
                    _surfaceHolder.unlockCanvasAndPost(c);
                }
            }
        }
    }
}
