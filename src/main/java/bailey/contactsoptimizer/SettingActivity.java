/*
 * Shows and changes a directory path kept under the key "directory" in the private
 * SharedPreferences file "DuplicateContacts". The folder button opens DirectoryChooserDialog
 * starting at the last pick, and its callback stores the new path with commit and shows it;
 * onResume shows the stored value, or ContactBackup under external storage when none is stored. As
 * on the account screen, leaving the screen or opening the chooser shows a loaded interstitial ad.
 */
package bailey.contactsoptimizer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import bailey.contactsoptimizer.DirectoryChooserDialog.ChosenDirectoryListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingActivity extends Activity{

	private TextView txt_path;

	private ImageView btn_select_path,img_back_change;

	private static final String SHARED_PREFERENCE_FILE_NAME = "DuplicateContacts";

	/**
	 * Holds the last pick made in this instance and starts empty; it is passed as the chooser's
	 * starting directory.
	 */
	private String m_chosenDir = "";

	private boolean m_newFolderEnabled = true;

	private SharedPreferences sharedPreferences;
	
	private InterstitialAd iad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		iad = new InterstitialAd(this);

		iad.setAdUnitId(getString(R.string.adentry));
		
		AdRequest adRequest = new AdRequest.Builder().build();

		iad.loadAd(adRequest);
		
		AdView adView = (AdView)findViewById(R.id.adView);
		
		adView.loadAd(adRequest);

		txt_path = (TextView) findViewById(R.id.txt_path);

		btn_select_path = (ImageView) findViewById(R.id.btn_select_path);


		sharedPreferences = getApplicationContext().getSharedPreferences(
				SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);


		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"LATO-REG.TTF");
		txt_path.setTypeface(typeface);


		btn_select_path.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				DirectoryChooserDialog directoryChooserDialog = new DirectoryChooserDialog(
						SettingActivity.this, true, null,
						new ChosenDirectoryListener() {
							@Override
							public void onChosenDir(String chosenDir) {
								// Updates the field, the label and the stored preference together,
								// so onResume later shows the same path.
								m_chosenDir = chosenDir;
								txt_path.setText(chosenDir);
								Editor editor = sharedPreferences.edit();
								editor.putString("directory", m_chosenDir);
								// commit writes synchronously and returns whether the write
								// succeeded; the result is not checked here.
								editor.commit();
							}
						});

				directoryChooserDialog.setNewFolderEnabled(false);

				directoryChooserDialog.chooseDirectory(m_chosenDir);

				// Toggle the new folder flag
				m_newFolderEnabled = !m_newFolderEnabled;

				if (iad.isLoaded()) {
					iad.show();
				}
			}
		});

		img_back_change = (ImageView) findViewById(R.id.img_back_change);

		img_back_change.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

				if (iad.isLoaded()) {
					iad.show();
				}

			}
		});
	}

	 @Override
     public void onBackPressed() {

             super.onBackPressed();

              if (iad.isLoaded()) {
                      iad.show();
              }
     }
 
	@Override
	protected void onResume() {

		super.onResume();

		// Read on every resume, so a path committed by the chooser stays shown after the screen is
		// recreated.
		txt_path.setText(sharedPreferences.getString("directory",
				Environment.getExternalStorageDirectory()
						+ "/ContactBackup"));
	}



}
