package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.bradenia.AppTestBase;
import com.bradenia.essfgk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OneActivityTest extends AppTestBase {

	@Test
	public void backgroundSlidesInFromTheRight() {
		ActivityController<OneActivity> c = Robolectric.buildActivity(OneActivity.class).create();
		View image = c.get().findViewById(R.id.iv);
		Animation slide = image.getAnimation();
		assertTrue(slide instanceof TranslateAnimation);
		assertFalse(slide.hasStarted());
		assertEquals(1800, slide.getDuration());

		// Shown, the image is drawn: the slide runs to its end and leaves the image in place.
		c.start().resume().visible();
		assertTrue(slide.hasStarted());
		assertTrue(slide.hasEnded());
		assertNull(image.getAnimation());

		// From the screen's right edge to its place.
		int width = c.get().getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, shiftAt(slide, 0), 0.5f);
		assertEquals(width / 2f, shiftAt(slide, 900), 0.5f);
		assertEquals(0, shiftAt(slide, 1800), 0.5f);
	}

	/** The horizontal shift the animation gives ms after its start. */
	private static float shiftAt(Animation slide, long ms) {
		slide.initialize(100, 100, 100, 100);
		slide.setStartTime(0);
		Transformation t = new Transformation();
		slide.getTransformation(ms, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		return m[Matrix.MTRANS_X];
	}
}
