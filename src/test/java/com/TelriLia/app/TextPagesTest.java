/*
 * Checks both static text screens the same way: the title uses a non-default typeface that the
 * body text shares, the body begins with the expected heading, and the back button finishes the
 * screen.
 */
package com.TelriLia.app;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextPagesTest {

	private void check(Class<? extends Activity> page, int textId, String start) {
		Activity a = Robolectric.buildActivity(page).setup().get();
		TextView title = a.findViewById(R.id.txt_title_veri);
		TextView text = a.findViewById(textId);
		// assertNotSame and assertSame compare references, so title and body must hold the very
		// same Typeface object, not merely an equal one.
		assertNotSame(Typeface.DEFAULT, title.getTypeface());
		assertSame(title.getTypeface(), text.getTypeface());
		assertTrue(text.getText().toString().startsWith(start));
		a.findViewById(R.id.btn_prev_veri).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void privacyPolicyShowsItsTextAndBackCloses() {
		check(PrivacyPolicyActivity.class, R.id.txt_policy, "Privacy Policy");
	}

	@Test
	public void termsOfUseShowsItsTextAndBackCloses() {
		check(TermsofUseActivity.class, R.id.txt_terms, "Terms of use");
	}
}
