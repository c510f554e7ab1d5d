/*
 * Composes a snow background and a stack of bitmap items (drawable props or captured text) on a
 * drawing surface, and lets the user move, export, delete and restore them. A separate ImageThread
 * calls onDraw while holding the SurfaceHolder monitor. Every method that changes the item list or
 * the touch state takes that same monitor, so edits never land mid-frame. Items are painted in
 * list order, so later additions appear on top. Only m_currentImage, the most recently added item,
 * responds to dragging. Deleting an item keeps it for a single-step restore.
 */
package com.syleno.apps.ent.snowmancreator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

public class EditImageView extends SurfaceView implements SurfaceHolder.Callback {

	   private ImageThread m_imageThread;
	   private int m_message;
	   /**
	    * Kept equal to m_arrayImage's size; each add or remove updates both inside the
	    * surface-holder lock.
	    */
	   private int m_imageCounter;
	   /**
	    * Highest count at which addProps still adds, so it accepts items while 0 to 19 are
	    * present, 20 in total; addText and redoLastProps do not check it.
	    */
	   private final int LIMIT = 19;
	   private ArrayList<ImageObject> m_arrayImage = new ArrayList<ImageObject>();
	   /**
	    * m_currentImage is the last list element or null, which delProps relies on; m_redoImage
	    * holds the single most recently deleted item.
	    */
	   private ImageObject m_currentImage = null, m_redoImage = null;
	   private int m_currentImageId;
	   private Bitmap m_currentProp = null, snow_bg;
	   private int m_initialX, m_initialY;
	   Matrix m_matrix = new Matrix();
	   private static Context context = null;
	   EditText m_editText;
	private int mode = NONE;
	   private static final int NONE = 0;
	   private static final int DRAG = 1;
	   /**
	    * Set when the surface is destroyed; resumeThread starts a new drawing thread only once
	    * this is true.
	    */
	   private boolean isStarted = false;
	  private float m_lastTouchX = 0;
	  private float m_lastTouchY = 0;
	  private LetItSnowActivity mActivityReference;

	   public EditImageView(LetItSnowActivity pContext) {
	      super(pContext);
	      getHolder().addCallback(this);
	      setFocusable(true);
	      context = pContext;
	      mActivityReference = pContext;
	   }

	   @SuppressLint("ClickableViewAccessibility")
	   @Override
	   public boolean onTouchEvent(MotionEvent event) {
	Log.i("Test", "OnClick Executed!");
			// Locks the object the drawing thread holds during onDraw, so positions never change
			// while a frame is drawn.
			synchronized (m_imageThread.getSurfaceHolder()) {
	   		switch (event.getAction() & MotionEvent.ACTION_MASK) {
	   		case MotionEvent.ACTION_DOWN:
		   		m_lastTouchX = event.getX();
		   		m_lastTouchY = event.getY();
	   			if (m_currentImage != null) {
	   				m_currentImage.handleActionDown((int) event.getX(), (int) event.getY());
	   				 // Set even when the touch misses the item; ACTION_MOVE uses isTouched to
	   				 // decide whether it actually moves.
	   				 mode = DRAG;
	   			}
	   			break;
	   		case MotionEvent.ACTION_POINTER_DOWN: //SECONDARY POINTER DOWN
	   			break;
	   		case MotionEvent.ACTION_POINTER_UP:
	   			// Lifting a secondary finger stops dragging until the next primary ACTION_DOWN.
	   			mode = NONE;
	   			break;
	   		case MotionEvent.ACTION_UP:
	   			break;
	   		case MotionEvent.ACTION_MOVE:
		   		if (m_currentImage != null) {
				if(m_currentImage.isTouched()) {
						// Places the item's top-left so its centre sits under the finger: a touch
						// at x 300 with width 101 gives 300 - 50 = 250.
						int left = getCentredLeft(event.getX(), m_currentImage.getBitmap().getWidth());
						int top = getCentredTop(event.getY(), m_currentImage.getBitmap().getHeight());
						if (mode == DRAG) {
							m_currentImage.getCoordinates().setX(left);
							m_currentImage.getCoordinates().setY(top);
							m_lastTouchX = event.getX();
							m_lastTouchY = event.getY();
		   				}
	   				}
		   		}
	   			break;
	   		}
	   		return true;
	   	}
	   }
	   
	 /**
	  * Integer division drops the odd pixel before the float subtraction, and the cast then
	  * truncates toward zero.
	  */
	 private int getCentredLeft(float centreX, int width) {
			return (int) (centreX - (width / 2));
		} 
	 
	 private int getCentredTop(float centreY, int height) {
			return (int) (centreY - (height / 2));
		}

	   @Override
	   public void onDraw(Canvas canvas) {
	      // snow_bg is only assigned in onSizeChanged, so drawing relies on the view having been
	      // sized first.
	      canvas.drawBitmap(snow_bg, 0, 0, null);
	      if (m_imageCounter == 0) {
	    	  return;
	      } else {
			for (ImageObject item : m_arrayImage) {
				Bitmap bitmap = item.getBitmap();
				ImageObject.Coordinates coordinates = item.getCoordinates();
				canvas.drawBitmap(bitmap, coordinates.getX(), coordinates.getY(), null);
			} 
	      }
	   }
	   
	   @Override
	   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    	// New items are centred on this point, the middle of the view.
	    	m_initialX = w/2;
			m_initialY = h/2;
			// The background is decoded and stretched to exactly w by h, ignoring its aspect
			// ratio.
			snow_bg = BitmapFactory.decodeResource(getResources(), R.drawable.img_bg_snow);
			snow_bg = Bitmap.createScaledBitmap(snow_bg,w,h,true);
	   }

	   @Override
	   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	   }
	   
	   @Override
	   public void surfaceCreated(SurfaceHolder holder) {
	      // A thread is made here only on first creation; after surfaceDestroyed the field is
	      // still non-null, so a restart goes through resumeThread.
	      if (m_imageThread == null) {
	    	  m_imageThread = new ImageThread(getHolder(), this);
		      m_imageThread.setRunning(true);
		      m_imageThread.start();
	      }
	   }
	   public void resumeThread() {
		   if (isStarted) {
			  m_imageThread = new ImageThread(getHolder(), this);
		      m_imageThread.setRunning(true);
		      m_imageThread.start(); 
		   }
	   }
	   
	   @Override
	   public void surfaceDestroyed(SurfaceHolder holder) {
	      boolean retry = true;
	      isStarted = true;
	      m_imageThread.setRunning(false);
	      // Stops the loop, then repeats join after each interruption, so this method does not
	      // return while the thread may still be drawing.
	      while (retry) {
	         try {
	        	 m_imageThread.join();
	            retry = false;
	         } catch (InterruptedException e) {
	            // we will try it again and again...
	         }
	      }
	   }
	   
		/**
		 * Renders the same layers as onDraw into a new ARGB_8888 bitmap the size of the
		 * background; returns null if no size has been set yet.
		 */
		public Bitmap getSaveAsImage() {
			Bitmap bitmap;
			if (snow_bg == null) {
				bitmap = null;
			} else {
				bitmap = Bitmap.createBitmap(snow_bg.getWidth(), snow_bg.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawBitmap(snow_bg, 0, 0, null);
				if (m_imageCounter != 0) {
					for (ImageObject item : m_arrayImage) {
						Bitmap image = item.getBitmap();
						ImageObject.Coordinates coordinates = item.getCoordinates();
						canvas.drawBitmap(image, coordinates.getX(), coordinates.getY(), null);
					} 
			      }
					
			}
			return bitmap;
		}
		
		public void addProps(int prop) {
			if (m_imageCounter <= LIMIT) {
				m_currentImageId = prop;
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), prop);
				// Scales by screen height / 500: an 80-pixel-wide drawable on a 1000-pixel-tall
				// screen becomes 160 wide.
				int width = getAdjustedSizeByPercentage(bitmap.getWidth());
				int height = getAdjustedSizeByPercentage(bitmap.getHeight());
				m_currentImage = new ImageObject(getResizedBitmap(bitmap, height, width));
				m_currentProp = m_currentImage.getBitmap();
				// Coordinates take a top-left value here that centres the item on the view centre.
				m_currentImage.getCoordinates().setX(m_initialX - (m_currentImage.getBitmap().getWidth() / 2));
				m_currentImage.getCoordinates().setY(m_initialY - (m_currentImage.getBitmap().getHeight() / 2));
				synchronized (m_imageThread.getSurfaceHolder()) {
					m_arrayImage.add(m_currentImage);
					m_imageCounter = m_imageCounter + 1;
				}
			} else {
				final Toast toast = Toast.makeText(context, "You have reached the Limit!", Toast.LENGTH_LONG);
				toast.show();
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			}
		}
		
		/**
		 * Parameters are height before width; each axis scale is target over source, so 80 to 160
		 * gives 2.0, and createBitmap applies it with filtering.
		 */
		public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		    int width = bm.getWidth();
		    int height = bm.getHeight();
		    float scaleWidth = ((float) newWidth) / width;
		    float scaleHeight = ((float) newHeight) / height;
		    // Create a matrix for the manipulation
		    Matrix matrix = new Matrix();
		    // Resize the bit map
		    matrix.postScale(scaleWidth, scaleHeight);

		    Log.d("test", "width " + width);
			Log.d("test", "height " + height);
			return Bitmap.createBitmap(
		        bm, 0, 0, width, height, matrix, true);
		}
		
		public void addText(EditText editText) {
			m_editText = editText;
			// The drawing cache is enabled and the cursor and highlight hidden before the
			// snapshot, so the captured bitmap shows only the text.
			m_editText.setDrawingCacheEnabled(true);
			m_editText.setCursorVisible(false);
			m_editText.setHighlightColor(Color.TRANSPARENT);
			m_currentProp = Bitmap.createBitmap(m_editText.getDrawingCache());
			m_currentImage = new ImageObject(m_currentProp);
			m_currentImage.getCoordinates().setX(m_initialX - (m_currentImage.getBitmap().getWidth() / 2));
			m_currentImage.getCoordinates().setY(m_initialY - (m_currentImage.getBitmap().getHeight() / 2));
			synchronized (m_imageThread.getSurfaceHolder()) {
				m_arrayImage.add(m_currentImage);
				m_imageCounter = m_imageCounter + 1;
			}
		}
		
		/**
		 * Restores only the last deleted item, once: m_redoImage is then cleared, so a second call
		 * does nothing until another delete.
		 */
		public void redoLastProps() {
			if (m_redoImage != null) {
				m_currentImage = m_redoImage;
				m_currentProp = m_currentImage.getBitmap();
				m_redoImage = null;
				synchronized (m_imageThread.getSurfaceHolder()) {
					m_arrayImage.add(m_currentImage);
					m_imageCounter = m_imageCounter + 1;
				}
			} 
		}
		
		/**
		 * Empties the list but leaves m_currentImage and m_redoImage as they were.
		 */
		public void clearProps() {
			synchronized (m_imageThread.getSurfaceHolder()) {
			m_arrayImage.removeAll(m_arrayImage);
			m_imageCounter = 0;
			}
		}
		
		public void delProps() {
			synchronized (m_imageThread.getSurfaceHolder()) {
				// The count is decremented first so it becomes the last index: with 3 items it
				// becomes 2, index 1 becomes current and index 2 is removed; with 0 items nothing
				// happens.
				if (m_imageCounter > 1) {
					m_imageCounter = m_imageCounter - 1;
					m_redoImage = m_currentImage;
					m_currentImage = m_arrayImage.get(m_imageCounter - 1);
					m_currentProp = m_currentImage.getBitmap();
					m_arrayImage.remove(m_imageCounter);
				} else if (m_imageCounter == 1) {
					m_redoImage = m_currentImage;
					m_currentImage = null;
					m_imageCounter = m_imageCounter - 1;
					m_arrayImage.remove(m_imageCounter);
				}
			}
		}
		
		/**
		 * Returns size times screen height over 500, truncated; getMetrics overwrites the resource
		 * metrics with the default display's values.
		 */
		public int getAdjustedSizeByPercentage(int size) {
			final DisplayMetrics displaymetrics = mActivityReference.getResources().getDisplayMetrics();
			mActivityReference.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			float screenSize = displaymetrics.heightPixels;
			float referenceSize = 500;
			return (int)((screenSize/referenceSize)*size);
		}
		

			
}
