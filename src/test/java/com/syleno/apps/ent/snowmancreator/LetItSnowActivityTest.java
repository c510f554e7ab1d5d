/*
 * Robolectric tests drive the activity through its buttons and raw touch events, then check the
 * result by reading pixels from the view's snapshot. Each test builds a fully set-up activity and
 * finds the editor as the first child of the editor frame. The fake surface holder does not fire
 * its callbacks, so the setup and teardown call surfaceCreated and surfaceDestroyed themselves.
 * That pair starts and stops the render thread. Coordinates are taken from the view's centre,
 * which is where new items appear.
 */
package com.syleno.apps.ent.snowmancreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LetItSnowActivityTest {
	/**
	 * Expected ARGB colours at the points the tests sample: the background, the snowman's body and
	 * the hat.
	 */
	private static final int SNOW = 0xFFC8DCF0, SNOWMAN = 0xFFFFFFFF, HAT = 0xFF202020;

	private ActivityController<LetItSnowActivity> controller;
	private LetItSnowActivity activity;
	private EditImageView view;
	private int cx, cy;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(LetItSnowActivity.class).setup();
		activity = controller.get();
		view = (EditImageView) ((FrameLayout) activity.findViewById(R.id.editor)).getChildAt(0);
		cx = view.getWidth() / 2;
		cy = view.getHeight() / 2;
		// The surface is created only after setup, so the render thread starts once the view
		// already has its size.
		surface(true);
	}

	@After
	public void leave() {
		// The surface is destroyed after every test, so a render thread left alive cannot make
		// renderThreadRuns pass in a later test.
		surface(false);
	}

	/** The host's part: the surface comes and goes. */
	private void surface(boolean created) {
		FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			if (created) {
				callback.surfaceCreated(holder);
			} else {
				callback.surfaceDestroyed(holder);
			}
		}
	}

	private static boolean renderThreadRuns() {
		// All live threads in the JVM are searched, not just threads owned by this view.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof ImageThread && thread.isAlive()) {
				return true;
			}
		}
		return false;
	}

	private void click(int... ids) {
		for (int id : ids) {
			activity.findViewById(id).performClick();
		}
	}

	private void drag(int fromX, int fromY, int toX, int toY) {
		// Only DOWN and MOVE are sent, with no UP, and the MOVE is stamped 10 ms after the DOWN.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
	}

	private int pixel(int x, int y) {
		// Each call takes a fresh snapshot, so it reflects every click made so far.
		return view.getSaveAsImage().getPixel(x, y);
	}

	@Test
	public void launchShowsEditorOnSnow() {
		assertTrue(view.isShown());
		Bitmap picture = view.getSaveAsImage();
		assertEquals(view.getWidth(), picture.getWidth());
		assertEquals(view.getHeight(), picture.getHeight());
		assertEquals(SNOW, picture.getPixel(0, 0));
		assertEquals(SNOW, picture.getPixel(view.getWidth() - 1, view.getHeight() - 1));
		assertTrue(renderThreadRuns());
	}

	@Test
	public void resumeAfterSurfaceDestroyedRestartsRendering() {
		surface(false);
		assertFalse(renderThreadRuns());
		controller.pause().resume();
		assertTrue(renderThreadRuns());
	}

	@Test
	public void propButtonPutsScaledPropOnTopAtCentre() {
		click(R.id.hat);
		// 100 px wide, scaled by 470 / 500 to 94 px: from cx - 47 to cx + 46
		assertEquals(HAT, pixel(cx + 45, cy));
		// At cx + 48 the point lies just past the hat's right edge, which ends at cx + 46.
		assertEquals(SNOW, pixel(cx + 48, cy));
		click(R.id.snowman);
		// The item added later is drawn over the earlier one.
		assertEquals(SNOWMAN, pixel(cx, cy));
	}

	@Test
	public void twentyFirstItemIsRefusedWithToast() {
		for (int i = 0; i < 20; i++) {
			click(R.id.hat);
		}
		assertNull(ShadowToast.getLatestToast());
		click(R.id.hat);
		assertEquals("You have reached the Limit!", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 20; i++) {
			click(R.id.delete);
		}
		// Twenty deletes leave bare snow, which shows the refused twenty-first hat was never
		// added.
		assertEquals(SNOW, pixel(cx, cy));
	}

	@Test
	public void addTextPlacesSnapshotOfField() {
		EditText field = activity.findViewById(R.id.text);
		field.setText("Let it snow");
		Bitmap before = view.getSaveAsImage();
		click(R.id.add_text);
		assertFalse(before.sameAs(view.getSaveAsImage()));
	}

	@Test
	public void dragMovesCurrentItemOnlyWhenPressedInside() {
		click(R.id.hat);
		// A press at (5, 5) lands outside the hat, so the drag leaves it centred.
		drag(5, 5, 60, 40);
		assertEquals(HAT, pixel(cx, cy));
		drag(cx, cy, 60, 40);
		assertEquals(HAT, pixel(60, 40));
		// The point cx + 30 lay inside the hat before the move (half width 47) and shows snow
		// after it.
		assertEquals(SNOW, pixel(cx + 30, cy));
	}

	@Test
	public void deleteRemovesLastItemAndTheOneBeforeBecomesCurrent() {
		// Deleting the snowman leaves the hat as the current item, so the following drag moves the
		// hat.
		click(R.id.hat, R.id.snowman, R.id.delete);
		assertEquals(HAT, pixel(cx, cy));
		drag(cx, cy, 60, 40);
		assertEquals(HAT, pixel(60, 40));
		// The second delete runs on an empty list; the test only requires that nothing is left.
		click(R.id.delete, R.id.delete);
		assertEquals(SNOW, pixel(60, 40));
	}

	@Test
	public void redoBringsBackLastDeletedItemOnce() {
		// The second redo brings back nothing more, because one delete then clears the centre.
		click(R.id.hat, R.id.delete, R.id.redo, R.id.redo);
		assertEquals(HAT, pixel(cx, cy));
		click(R.id.delete);
		assertEquals(SNOW, pixel(cx, cy));
	}

	@Test
	public void clearRemovesEverythingAndRedoStillRestores() {
		// Clear runs after the hat is deleted, and the later redo restores that hat, not the
		// cleared snowman.
		click(R.id.snowman, R.id.hat, R.id.delete, R.id.clear);
		assertEquals(SNOW, pixel(cx, cy));
		click(R.id.redo);
		assertEquals(HAT, pixel(cx, cy));
		assertEquals(SNOW, pixel(cx + 50, cy));
	}

	@Test
	public void saveWritesEachPictureAsNewPng() {
		click(R.id.hat, R.id.save, R.id.save);
		// Two saves give two files, because each save gets a new temp name.
		assertEquals(2, activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list().length);
		// The path is recovered from the toast by removing the prefix of its saved message.
		String path = ShadowToast.getTextOfLatestToast().replace("Saved to ", "");
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(view.getHeight(), saved.getHeight());
		assertEquals(HAT, saved.getPixel(cx, cy));
	}

	@Test
	public void saveBeforeTheViewHasASizeWritesNothing() {
		// This activity is only created, never laid out, so its view has no size.
		LetItSnowActivity unlaid = Robolectric.buildActivity(LetItSnowActivity.class).create().get();
		unlaid.findViewById(R.id.save).performClick();
		assertEquals(0, unlaid.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list().length);
		assertNull(ShadowToast.getLatestToast());
	}
}
