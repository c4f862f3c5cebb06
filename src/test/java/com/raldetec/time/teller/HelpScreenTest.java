/*
 * Checks that the help activity shows a WebView whose last loaded page is the bundled help asset,
 * and that this asset holds a Help heading.
 */
package com.raldetec.time.teller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {

	@Test
	public void showsTheBundledHelpPage() throws Exception {
		HelpScreen help = Robolectric.buildActivity(HelpScreen.class).setup().get();

		WebView page = (WebView) TellerTest.content(help);
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals("file:///android_asset/help/index.html", url);
		// The asset path is the URL with its asset prefix stripped, so the file opened is the page
		// that was loaded. The \A delimiter makes Scanner return the whole stream as one token.
		try (InputStream in = help.getAssets().open(url.substring("file:///android_asset/".length()))) {
			assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("<h1>Help</h1>"));
		}
	}
}
