/*
 * Keeps named bitmaps in parallel lists, so an id is a list index and the background, added first,
 * is id 0. Every bitmap is scaled by the factor that fits the background to the given width.
 * Example: an 800 px background and a width of 1280 give 1.6, which turns a 50x30 bitmap into
 * 80x48.
 */
package com.calveto.helixhdlite;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class BitmapResources {
	private ArrayList<String> bitmapNames = new ArrayList<String>();
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private float scaleFactor;

	public BitmapResources(Bitmap bckg, int width) {
		bitmapNames.add("background");
		scaleFactor = (float) width / bckg.getWidth();
		// The int casts truncate, so scaled sizes round down.
		bitmaps.add(Bitmap.createScaledBitmap(bckg,
				(int) (bckg.getWidth() * scaleFactor),
				(int) (bckg.getHeight() * scaleFactor), true));
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public Bitmap getBitmapById(int id) {
		return bitmaps.get(id);
	}

	public Bitmap getBitmapByName(String name) {
		for (int i = 0; i < bitmapNames.size(); i++) {
			// The first matching name wins, and null is returned if no name matches.
			if (bitmapNames.get(i).compareTo(name) == 0) {
				return bitmaps.get(i);
			}
		}
		return null;
	}

	public int getBitmapIdByName(String name) {
		for (int i = 0; i < bitmapNames.size(); i++) {
			if (bitmapNames.get(i).compareTo(name) == 0) {
				return i;
			}
		}
		// A missing name yields 0, which is the background's id, rather than an error.
		return 0;
	}

	public void addBitmap(Bitmap bmp, String name) {
		bitmapNames.add(name);
		bitmaps.add(Bitmap.createScaledBitmap(bmp,
				(int) (bmp.getWidth() * scaleFactor),
				(int) (bmp.getHeight() * scaleFactor), true));
	}

	public void setBitmap(int id, Bitmap bmp) {
		// Stored as given, without applying scaleFactor.
		bitmaps.set(id, bmp);
	}

}
