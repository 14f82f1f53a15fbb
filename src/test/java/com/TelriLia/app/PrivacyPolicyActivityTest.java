package com.TelriLia.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

	@Test
	public void showsPolicyInAssetFontAndBackCloses() {
		PrivacyPolicyActivity a = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
		TextView title = a.findViewById(R.id.txt_title_veri);
		TextView policy = a.findViewById(R.id.txt_policy);
		assertNotNull(title.getTypeface());
		assertTrue(policy.getText().toString().startsWith("Privacy Policy"));
		a.findViewById(R.id.btn_prev_veri).performClick();
		assertTrue(a.isFinishing());
	}
}
