/*
 * Holds one placed bitmap with its position and a touched flag used for dragging. Coordinates
 * stores each axis offset by half the bitmap's size and adds it back on read. So getX and getY
 * return exactly what was set, as long as the bitmap size has not changed in between.
 */
package com.syleno.apps.ent.snowmancreator;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageObject {
	private Bitmap m_bitmap;
	private Coordinates m_coordinates;
	private boolean m_touched;
	
	public ImageObject(Bitmap bitmap) {
		m_bitmap = bitmap;
		m_coordinates = new Coordinates();
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.m_bitmap = bitmap;
	}
	
	public Bitmap getBitmap() {
		return m_bitmap;
	}
	
	public Coordinates getCoordinates() {
		return m_coordinates;
	}
	
	public void setImageScale(Matrix canvasMatrix, Bitmap bitmap) {
		this.m_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), canvasMatrix, false);
	}
	
	public void handleActionDown(int eventx, int eventy) {
		int x = getCoordinates().getX();
		int y = getCoordinates().getY();
		
		// Treats getX and getY as the top-left corner; hits count from the left and top edges
		// inclusive, up to the right and bottom edges exclusive.
		if (eventx >= (x) && eventx < (x + m_bitmap.getWidth())) {
			if (eventy >= (y) && eventy < (y + m_bitmap.getHeight())) {
				setTouched(true);
			} else {
				setTouched(false);
			}
		} else {
			setTouched(false);
		}
	}
	
	public class Coordinates {
		private int x = 0;
		private int y = 0;

		public int getX() {
			return (x + (m_bitmap.getWidth() / 2));
		}
		
		public void setX(int x) {
			this.x = x - (m_bitmap.getWidth() / 2);
		}
		
		public int getY() {
			return (y + (m_bitmap.getHeight() / 2));
		}
		
		public void setY(int y) {
			this.y = y - (m_bitmap.getHeight() / 2);
		}
		
	}
	
	public void setTouched(boolean touched) {
		this.m_touched = touched;
	}

	public boolean isTouched() {
		return m_touched;
	}
}
