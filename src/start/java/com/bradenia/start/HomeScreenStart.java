package com.bradenia.start;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradenia.essfgk.R;
import com.bradenia.stub.CourtServer;
import com.bradenia.view.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the court service stand-in with stubs/server/data, then MainActivity in Robolectric
 * (the app's host here); prints the home screen's menu texts. Run by README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenStart {

	@Test
	public void start() throws Exception {
		CourtServer server = CourtServer.start(18080, new File("stubs/server/data"));
		try {
			MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
			print(home.findViewById(R.id.id_menulayout));
		} finally {
			server.stop();
		}
	}

	private static void print(View v) {
		if (v instanceof TextView) {
			System.out.println(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
