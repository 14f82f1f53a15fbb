/*
 * Shows a fixed terms-of-use text on its own screen and offers one button that closes it. onCreate
 * inflates the layout, loads a font from the app's assets, and applies it to the title and the
 * terms text. It then puts a single hard-coded string into the terms view and wires the button to
 * finish the activity. The screen keeps no state between launches and reads or writes no
 * preferences. It sends no result back, so the caller only regains focus when the user leaves.
 */
package com.TelriLia.app;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Uses only onCreate and what BaseActivity supplies; the back key is not overridden in this class.
 */
public class TermsofUseActivity extends BaseActivity {
	/**
	 * Closes the screen when clicked; unlike the title and terms views, it keeps the layout's
	 * default font because no typeface is applied to it.
	 */
	private Button btn_prev_veri;
	private TextView txtTitle,txt_terms;
	/**
	 * Loaded once per onCreate and shared by the title and terms views, so both render in the same
	 * face.
	 */
	private Typeface tfRegular;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any findViewById call, because lookups search the inflated view tree;
		// without it every lookup returns null and the first setTypeface throws a
		// NullPointerException.
		setContentView(R.layout.activity_termsofuse);

		// Reads the font from the APK's assets folder by exact file name, so the case of
		// "OPENSANS-REGULAR.TTF" must match the packaged file. Android throws a RuntimeException
		// here if the font cannot be created, and that crashes onCreate before any view is set up.
		tfRegular = Typeface.createFromAsset(getAssets(), "OPENSANS-REGULAR.TTF");

		// The id is resolved within activity_termsofuse only, so the layout must contain a view
		// with this id. It must also be a Button, or the cast fails at runtime.
		btn_prev_veri = (Button) findViewById(R.id.btn_prev_veri);

		// Same id name as the title in the verification layout, but each activity searches only
		// its own inflated layout, so the two do not clash.
		txtTitle = (TextView) findViewById(R.id.txt_title_veri);
		txtTitle.setTypeface(tfRegular);

		// Only the view is found here; its text is filled in after the long literal below is
		// built.
		txt_terms = (TextView) findViewById(R.id.txt_terms);

		// The whole agreement lives in code as one string joined with +, not in string resources,
		// so it is not localized and any wording change means editing this expression. Line breaks
		// come from the embedded \n sequences, and \n\n leaves a blank line between sections.
		// Quotation marks inside the text are escaped as \". Most pieces end with a space or
		// newline so that words do not run together where two literals meet. Sections appear on
		// screen in the order they are concatenated.
		String terms = 	"Terms of use - End User License Agreement (EULA). \nRead this document carefully. \nNoname (\"Noname,\" \"we,\" or \"us\" or other similar pronouns) offers users with mobile devices various services : mobile applications, desktop applications, an incognito feature, text messages, audios messages, an online chat including: private chat, an incognito chat, uploading videos and photos, all through its website located at www.messenger.example (the \"Noname site\") and related domains (collectively, the \"Noname service\"). By registering as a member or by using the Noname service in any way, you accept these Terms of use (\"Agreement\"), which forms a binding agreement between you and Noname. If you do not wish to be bound by this agreement, do not use the Noname service. \n\nHow Noname works: \nUser is registering to the Noname services with his own phone number. The user has to enter back the verification code that the user accepts as sms message from the Noname service. \nUser has to enter the nickname that his contact will see. \nNoname does not take any contacts from the phone of the user. All the contacts of users phone book are saved locally on his phone. However, Noname accesses the phone book of user's phone in purpose to show to user who of his contacts also uses the Noname services. \nNoname does not save contacts from the phone of user and also does not save any content of the messages between users on its servers. Noname uses the peer to peer technology. \n\nThese terms of use apply to all users of the Noname services. \nNoname has no control over, and assumes no responsibility for, the content, privacy policies, or practices of any third party. In addition, Noname will not and cannot censor or edit the content of any third-party. By using Noname, you explicitly agree and understand that Noname shall not be responsible for any damages, claims or other liability arising from or related to your use of any third-party website. \n\n" +
						"Ability to Accept Terms of use \nYou affirm that you are at least 13 years old as the Noname service is not intended for children under 13. If you are under 13 years of age, you are not permitted to use Noname and should leave immediately. \n\nNo warranty \nYou agree and understand that use of Noname app is at your sole risk. No written or oral info or advice given by us will make us responsible for any damages. \n\n" +
						"You fully understand and agree that: \n- Your use of the Noname service as permitted is solely for your personal, noncommercial use. \n- You will not post nude, partially nude, or sexually suggestive photos. \n- You don't support or encourage illegal consumption of alcohol or tobacco. \n- You will not abuse, harass, threaten, impersonate or intimidate other Noname users. \n- You are responsible for any activity that occurs under your nickname. \n- You may not use the Noname service for any illegal or unauthorized purpose. International users agree to comply with all local laws regarding online conduct and acceptable content. \n- You will not duplicate, transfer, give access to, copy or distribute any part of the Service in any medium without Noname's prior written authorization. \n- You will not attempt to reverse engineer, alter or modify any part of the service. \n- You are solely responsible for your conduct and any data, text, information, screen names, graphics, photos, profiles, audio and video clips, links (\"Content\") that you submit, post, and display on the Noname service. \n- You will not modify, adapt or hack Noname or modify another website or other users so as to falsely imply that it is associated with Noname. \n- You will not crawl, scrape, or otherwise cache any content from Noname including but not limited to user profiles, video, photos and text. \n- You will not create or submit unwanted comments to any Noname members (\"Spam\"). \n- You will not transmit any worms or viruses or any code of a destructive nature. \n- You will not, in the use of Noname, violate any laws in your jurisdiction (including but not limited to copyright laws). \n- Violation of any of these agreements will result in the termination of your Noname account. While Noname prohibits such conduct and content on its service, you understand and agree that Noname cannot be responsible for the Content posted on its service and you nonetheless may be exposed to such materials and that you use the Noname service at your own risk. In order to access and use the features of the Service, you acknowledge and agree that you will have to provide Noname with the following details: your phone number and nickname. When providing your details, you must provide accurate and complete information. You hereby give your express consent to Noname to use the details you provide for use in providing you access and use of the Service. \n- You will never use another person's phone number without their permission. You are solely responsible for your phone number. \n- You will notify Noname immediately of any breach of security or unauthorized use of your phone. \n- You will notify Noname immediately of any breach of EULA (Term of use) by other members of Noname. \n- Although Noname will not be liable for your losses caused by any unauthorized use of your account, you may be liable for the losses of Noname or others due to such unauthorized use. \n- You agree not to use or launch any automated system, like \"robots,\" \"spiders,\" \"offline readers,\" etc. or \"load testers\", that accesses the Service in a manner that sends more request messages to the Noname servers in a given period of time than a human can reasonably produce in the same period by using a Noname application, and you are forbidden from ripping the content unless specifically allowed. \n\n" +
						"Term and Termination \nAccount Deletion \nTERM: This Agreement begins on the date you first use the Noname Service and continues as long as you have an account with us. \nACCOUNT DELETION: You may delete Noname app at any time. \nTERMINATION FOR BREACH: Noname may suspend, disable, or delete your account or block or remove any content you submitted if Noname determines that you have violated any provision of this Agreement or that your conduct or content would tend to damage Noname's reputation and goodwill. If Noname deletes your account for the foregoing reasons, you may not re-register for the Noname Service. Noname may block your phone number to prevent further registration. " +
						"\n\n" +
						"Upon termination, all licenses granted by Noname will terminate. In the event of account deletion for any reason, content that you submitted may no longer be available. Noname will not be responsible for the loss of such content. " +
						"\n\n" +
						"Intellectual Property Rights " +
						"\nThe design of the Noname Service along with Noname created text, scripts, graphics, interactive features and Patents (applications and provisionals) , the trademarks, service marks and logos contained therein (\"Marks\"), are owned by or licensed to Noname, subject to copyright and other intellectual property rights under Israeli and foreign laws and international conventions. The Service is provided to you AS IS for your information and personal use only. " +
						"\n\n" +
						"Limitation of Liability " +
						"\nIN NO EVENT SHALL NONAME, ITS OFFICERS, DIRECTORS, EMPLOYEES, OR AGENTS, BE LIABLE TO YOU FOR ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL, PUNITIVE, OR CONSEQUENTIAL DAMAGES WHATSOEVER RESULTING FROM ANY (I) ERRORS, MISTAKES, OR INACCURACIES OF CONTENT, (II) PERSONAL INJURY OR PROPERTY DAMAGE, OF ANY NATURE WHATSOEVER, RESULTING FROM YOUR ACCESS TO AND USE OF OUR SERVICE, (III) ANY UNAUTHORIZED ACCESS TO OR USE OF OUR SECURE SERVERS AND/OR ANY AND ALL PERSONAL INFORMATION AND/OR FINANCIAL INFORMATION STORED THEREIN, (IV) ANY INTERRUPTION OR CESSATION OF TRANSMISSION TO OR FROM OUR SERVERS, (IV) ANY BUGS, VIRUSES, TROJAN HORSES, OR THE LIKE, WHICH MAY BE TRANSMITTED TO OR THROUGH OUR SERVICE BY ANY THIRD PARTY, AND/OR (V) ANY ERRORS OR OMISSIONS IN ANY CONTENT OR FOR ANY LOSS OR DAMAGE OF ANY KIND INCURRED AS A RESULT OF YOUR USE OF ANY CONTENT POSTED, EMAILED, UPLOAD, TRANSMITTED, OR OTHERWISE MADE AVAILABLE VIA THE NONAME USER, WHETHER BASED ON WARRANTY, CONTRACT, TORT, OR ANY OTHER LEGAL THEORY, AND WHETHER OR NOT THE COMPANY IS ADVISED OF THE POSSIBILITY OF SUCH DAMAGES. " +
						"\n\n" +
						"The Service is controlled and offered by Noname from its facilities at Israel. Noname makes no representations that the Noname Service is appropriate or available for use in other locations. Those who access or use the Noname Service from other jurisdictions do so at their own volition and are responsible for compliance with local law. " +
						"\n\n" +
						"Indemnification " +
						"\nYou agree to defend, indemnify and hold harmless Noname, its parent corporation, officers, directors, employees and agents, from and against any and all claims, damages, obligations, losses, liabilities, costs or debt, and expenses (including but not limited to attorney's fees) arising from: (i) your use of and access to the Noname Service; (ii) your violation of any term of these Terms of use; (iii) your violation of any third party right, including without limitation any copyright, property, or privacy right; or (iv) any claim that one of your messages caused damage to a third party. This defense and indemnification obligation will survive these Terms of use and your use of the Noname Service. " +
						"\n\n" +
						"Assignment " +
						"\nThese Terms of use, and any rights and licenses granted hereunder, may not be transferred or assigned by you, but may be assigned by Noname without restriction. " +
						"\n\n" +
						"General Provisions " +
						"\nGOVERNING LAW: This Agreement shall be governed by the laws of the State Israel, without regard to principles of conflicts of law. The Uniform Commercial Code, the Uniform Computer Information Transaction Act, and the United Nations Convention of Controls for International Sale of Goods shall not apply. " +
						"\nINTERPRETATION; SEVERABILITY; WAIVER; REMEDIES: Headings are for convenience only and shall not be used to construe the terms of this Agreement. If any term of this Agreement is found invalid or unenforceable by any court of competent jurisdiction, that term will be severed from this Agreement. No failure or delay by Noname in exercising any right hereunder will waive any further exercise of that right. Noname's rights and remedies hereunder are cumulative and not exclusive. " +
						"\nSUCCESSORS; ASSIGNMENT; NO THIRD PARTY BENEFICIARIES: This Agreement is binding upon and shall inure to the benefit of both parties and their respective successors, heirs, executors, administrators, personal representatives, and permitted assigns. You may not assign this Agreement without Noname's prior written consent. No third party shall have any rights hereunder. " +
						"\nNOTICES: You consent to receive all communications including notices, agreements, disclosures, or other information from Noname electronically. Noname may provide all such communications by email or by Text Message or by posting them on the Noname Service. For support-related inquiries, you may send an email to http://messenger.example/#section-contact . " +
						"\nNothing herein shall limit Noname's right to object to subpoenas, claims, or other demands. " +
						"\nMODIFICATION: This Agreement may not be modified except by a revised Terms of use posted by Noname on the Noname Site and/or application or a written amendment signed by an authorized representative of Noname. A revised Terms of use will be effective as of the date it is posted on the Noname Site. " +
						"\nENTIRE AGREEMENT: This Agreement constitutes the entire understanding between Noname and you concerning the subject matter hereof and supersedes all prior agreements and understandings regarding the same. " +
						"\nYOU AND NONAME AGREE THAT ANY CAUSE OF ACTION ARISING OUT OF OR RELATED TO THE NONAME SERVICE MUST COMMENCE WITHIN ONE YEAR AFTER THE CAUSE OF ACTION ACCRUES. OTHERWISE, SUCH CAUSE OF ACTION IS PERMANENTLY BARRED. " +
						"\n\n" +
						"Changes and updates to Terms of Use " +
						"\nThese Terms of Use may be revised periodically and this will be reflected by the \"Day Last Modified\" below. Please revisit this page to stay aware of any changes. Your continued use of the Noname Sites and Services constitutes your agreement to these Terms of Use and any future revisions. " +
						"\n\n" +
						"Date Last Modified: February 2015";
		// Shows the text as plain characters: no HTML or markup is interpreted, and the web
		// addresses inside appear as ordinary text.
		txt_terms.setText(terms);

		// The order relative to setText does not matter; the typeface is a property of the view
		// and applies to whatever text it holds.
		txt_terms.setTypeface(tfRegular);

		// The anonymous listener keeps a reference to this activity for as long as the button
		// exists, which is the activity's own lifetime.
		btn_prev_veri.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ends this activity and returns to whatever screen launched it; no result or
				// preference is written, so closing the terms has no effect on registration state.
				finish();
			}
		});
	}


}
