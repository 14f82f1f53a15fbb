/*
 * Shows a fixed privacy policy text in the app's regular font, with a button that closes the
 * screen.
 */
package com.TelriLia.app;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Uses the BaseActivity base like the other screens, though only local views and a font are used
 * here.
 */
public class PrivacyPolicyActivity extends BaseActivity {

	/**
	 * Closes the screen; no other control is wired up.
	 */
	private Button btn_prev_veri;
	private TextView txtTitle, txt_policy;
	/**
	 * Loaded once per onCreate and applied to both the title and the policy body.
	 */
	private Typeface tfRegular;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout has to be set before the findViewById calls below, which would otherwise
		// return null.
		setContentView(R.layout.activity_privacypolicy);

		// The font file name must match an entry in the app's assets, and the name is
		// case-sensitive; createFromAsset throws if that file cannot be found.
		tfRegular = Typeface.createFromAsset(getAssets(), "OPENSANS-REGULAR.TTF");

		btn_prev_veri = (Button) findViewById(R.id.btn_prev_veri);
		txtTitle = (TextView) findViewById(R.id.txt_title_veri);
		// Only the title and the policy body are given the custom font; the button keeps its
		// default typeface.
		txtTitle.setTypeface(tfRegular);
		// The policy is one long string literal built in code rather than a string resource, so it
		// is not localized and must be edited here.
		txt_policy = (TextView) findViewById(R.id.txt_policy);

		// privacy policy
		txt_policy.setText("Privacy Policy NoName. (\"NoName\") recognizes that its users, visitors, customers, " + "want to receive information regarding NoName's privacy. NoName provides this Privacy Policy "
				+ "to help you make an informed decision about whether to use or continue using "
				+ "any of the NoName Services, NoName Sites and NoName Software. \n"
				+ "Your use of the the NoName Services, NoName Sites and NoName Software and any "
				+ "personal information you provide on the NoName Sites, NoName Services or via NoName "
				+ "Software remains subject to the terms of this Privacy Policy and our Terms of "
				+ "Service.\n\n"
				+ "NoName does not collect from you any phone numbers from your phone book. All the phones are saved in your own phone locally.\n"
				+ "NoName collects from you and saves your phone number and your nickname.\n\n"
				+ "Use of Information \n" 
				+ "You can send a message only to contacts that you have in your contacts list. Other users that have your phone number in their phone book can send to you their messages.\n"
				+ "Your nickname is displayed to other Users through the NoName Services, NoName Sites or NoName Software when you send them a message.\n"
				+ "You can report/block any other user anytime. Other user can report/block you anytime.\n"
				+ "You can send only 3 messages in sequence before been answered. If sent 3 messages and still the other user did not answer you, you have to wait for the answer or pay for more 3 messages.\n"
				+ "We do not use your phone number or other personally identifiable information to "
				+ "send commercial or marketing messages without your consent or except as part of "
				+ "a specific program or feature for which you will have the ability to opt-in or "
				+ "opt-out. We may, however, use your phone number without further consent for "
				+ "non-marketing or administrative purposes (such as notifying you of major NoName "
				+ "Site or NoName Service changes or for customer service purposes).\n"
				+ "You agree that while messaging other users you do it polite way and not offend or bother other users. \n\n"
				+ "Discloses Information \n"
				+ "We do not share your personally identifiable information (such as phone number) with other, third-party companies for their commercial or "
				+ "marketing use without your consent or except as part of a specific program or "
				+ "feature for which you will have the ability to opt-in or opt-out. \n"
				+ "We may release personally identifiable information and/or non-personally-identifiable "
				+ "information if required to do so by law, or in the good-faith belief that such "
				+ "action is necessary to comply with state and federal laws, or respond to a court "
				+ "order, subpoena, or search warrant.\n"
				+ "NoName also reserves the right to disclose personally identifiable information "
				+ "and/or non-personally-identifiable information that NoName believes, in good "
				+ "faith, is appropriate or necessary to enforce our Terms of Service, take precautions "
				+ "against liability, to investigate and defend itself against any third-party claims "
				+ "or allegations, to assist government enforcement agencies, to protect the security "
				+ "or integrity of our web site, and to protect the rights, property, or personal "
				+ "safety of NoName, our Users or others. \n\n"
				+ "Your Choices \n"
				+ "You may, of course, decline to submit personally identifiable information through "
				+ "the NoName Sites or to NoName Software, in which case NoName may not be able to "
				+ "provide certain services to you. To protect your privacy and security, we take "
				+ "reasonable steps (such as SMS authentication in certain cases) to verify your "
				+ "identity before granting you status update access. \n\n"
				+ "Commitment To Data Security \n"
				+ "NoName uses commercially reasonable physical, managerial, and technical safeguards "
				+ "to preserve the integrity and security of your personal information. We cannot, however, "
				+ "ensure or warrant the security of any information you transmit to NoName and you do so at "
				+ "your own risk. Once we receive your transmission of information, NoName makes "
				+ "commercially reasonable efforts to ensure the security of our systems. However, "
				+ "please note that this is not a guarantee that such information may not be accessed, "
				+ "disclosed, altered, or destroyed by breach of any of our physical, technical, or "
				+ "managerial safeguards.\n"
				+ "If NoName learns of a security systems breach, then we may attempt to notify you "
				+ "electronically so that you can take appropriate protective steps. NoName may "
				+ "post a notice on the NoName Sites if a security breach occurs. \n\n"
				+ "Children's Privacy \n"
				+ "Protecting the privacy of the very young is especially important. We operate our Site in compliance with the Children's Online "
				+ "Privacy Protection Act (COPPA). We never knowingly, directly or indirectly, collect or maintain Personal Information at or on our "
				+ "Site from those we actually know are under 13, and no part of our Site is directed at or structured to attract anyone under 13. "
				+ "Visitors younger than 13 years of age may NOT use the Services and must leave immediately. \n"
				+ "Business Transitions: Sale, Merger, or Bankruptcy "
				+ "in the event that NoName is acquired by or merged with a third party entity, we "
				+ "reserve the right, in any of these circumstances, to transfer or assign the "
				+ "information we have collected from our Users as part of such merger, acquisition, "
				+ "sale, or other change of control. In the unlikely event of our bankruptcy, "
				+ "insolvency, reorganization, receivership, or assignment for the benefit of "
				+ "creditors, or the application of laws or equitable principles affecting "
				+ "creditors' rights generally, we may not be able to control how your personal "
				+ "information is treated, transferred, or used. \n\n"
				+ "Changes and updates to Privacy Policy "
				+ "This Privacy Notice may be revised periodically and this will be reflected by "
				+ "the \"Day Last Modified \" below. Please revisit this page to stay aware of any changes. "
				+ "Your continued use of the NoName Sites and Services constitutes your agreement to "
				+ "this Privacy Notice and any future revisions.\n\n"
				+ "Date Last Modified: February 2015");

		// The font is applied after the text is set; the typeface does not depend on the text, so
		// the order of these two calls does not matter.
		txt_policy.setTypeface(tfRegular);

		// Pressing the back arrow and the system back key both end the activity.
		btn_prev_veri.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing returns to whichever screen opened this one, and no result is passed
				// back.
				finish();
			}
		});

	}
}
