/*
 * Lists .vcf files from a backup directory so they can be opened or shared, with banner and
 * interstitial ads. onResume reads the directory from the "DuplicateContacts" preferences (key
 * "directory", default ContactBackup under external storage). Once READ_EXTERNAL_STORAGE is held,
 * it scans that directory and builds a fresh RestoreAdapter over contactBackupFiles. Tapping a row
 * opens the file through ACTION_VIEW as text/x-vcard, and a separate button opens a
 * DirectoryChooserDialog whose choice is opened the same way. The interstitial loaded in onCreate
 * is shown on list taps and when leaving, but only if it has finished loading.
 */
package bailey.contactsoptimizer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bailey.contactsoptimizer.DirectoryChooserDialog.ChosenDirectoryListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

public class RestoreActivity extends Activity implements OnClickListener{

	private TextView txt_header;
	private ImageView img_back_change;
	private ListView list_files;
	private ArrayList<String> contactBackupFiles = new ArrayList<String>();
	private RestoreAdapter restoreAdapter;
	private SharedPreferences sharedPreferences;
	private static final String SHARED_PREFERENCE_FILE_NAME = "DuplicateContacts";

	
	/**
	 * Null until onResume sets it; the list click handler builds paths from it.
	 */
	private String CONTACTS_BASE_DIR_STRING = null;
	private ImageView btn_select_backup;
	/**
	 * Starting path passed to the chooser; nothing here changes it from empty.
	 */
	private String m_chosenDir = "";
	private InterstitialAd iad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restore);
		iad = new InterstitialAd(this);
		iad.setAdUnitId(getString(R.string.adentry));
		{
			// One AdRequest serves both the interstitial and the banner.
			AdRequest adRequest = new AdRequest.Builder().build();

			iad.loadAd(adRequest);

			AdView adView = (AdView) findViewById(R.id.adView);
			adView.loadAd(adRequest);
		}
		findViews();
	}

	/**
	 * Find Views by Id.
	 */
	private void findViews() {
		img_back_change = (ImageView) findViewById(R.id.img_back_change);
		img_back_change.setOnClickListener(this);
		sharedPreferences = getApplicationContext().getSharedPreferences(
				SHARED_PREFERENCE_FILE_NAME, MODE_PRIVATE);
		txt_header = (TextView) findViewById(R.id.txt_header);
		// Loaded from assets and applied only to the header text.
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"LATO-BOL.TTF");
		btn_select_backup = (ImageView) findViewById(R.id.btn_select_backup);
		btn_select_backup.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DirectoryChooserDialog directoryChooserDialog = 
				        new DirectoryChooserDialog(RestoreActivity.this, 
				           false, ".vcf",
				        new ChosenDirectoryListener() 
				        {
				            @Override
				            public void onChosenDir(String chosenDir) 
				            {
				               // The chosen path is handed to whichever app handles ACTION_VIEW
				               // for text/x-vcard.
				               Intent intent = new Intent(Intent.ACTION_VIEW);
				               intent.setDataAndType(Uri.fromFile(new File(chosenDir)), "text/x-vcard");    
				               startActivity(intent);  
				              }
				        }); 
				directoryChooserDialog.setNewFolderEnabled(false);
				directoryChooserDialog.chooseDirectory(m_chosenDir);
				
			}
		});
		txt_header.setTypeface(typeface);
		list_files = (ListView) findViewById(R.id.list_files);
		list_files.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Shown only if loaded; an ad still loading is skipped and the file opens anyway.
				if (iad.isLoaded()) {
					iad.show();
				}
				// Directory from onResume plus the name, e.g. "/sdcard/ContactBackup" and "a.vcf"
				// give "/sdcard/ContactBackup/a.vcf".
				File file = new File(CONTACTS_BASE_DIR_STRING + "/"
						+ contactBackupFiles.get(position));
				if (file.exists()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "text/x-vcard");
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(),
							"BackUp File does not exists", Toast.LENGTH_SHORT)
							.show();
					// A file removed since the scan is dropped from the list, which the adapter
					// shares, so the row disappears after the refresh.
					contactBackupFiles.remove(position);
					restoreAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so a directory changed elsewhere takes effect on returning here.
		CONTACTS_BASE_DIR_STRING = sharedPreferences.getString("directory",
				Environment.getExternalStorageDirectory() + "/ContactBackup");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this,
					android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
						101);
			}else{
				// Cleared because getAllBackupFiles appends; without it each resume would repeat
				// every entry.
				contactBackupFiles.clear();
				getAllBackupFiles();
			}
		}
		else{
			contactBackupFiles.clear();
			getAllBackupFiles();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_back_change:
			// Leaving through this button shows the interstitial if it is ready, as the back key
			// does below.
			finish();
			if (iad.isLoaded()) {
				iad.show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (iad.isLoaded()) {
			iad.show();
		}
	}
	
	/**
	 * The function fetches all backup files. 
	 */
	
	private void getAllBackupFiles() {
		File[] files = new File(CONTACTS_BASE_DIR_STRING).listFiles();
		// listFiles() returns null when the backup directory does not exist
		if (files != null) {
			for (File file : files) {
			    // Only regular files ending in ".vcf" are listed, case-sensitively, so
			    // subdirectories and a file named "A.VCF" are left out.
			    if (file.isFile() && file.getName().endsWith(".vcf"))
			    	contactBackupFiles.add(file.getName());
			}
		}
		// The adapter below is still set when nothing is found, so an empty list replaces any
		// earlier rows.
		if(contactBackupFiles.size() <= 0){
			Toast.makeText(getApplicationContext(), "No Backup Files Found", Toast.LENGTH_SHORT).show();
		}
		// A new adapter is built on each scan over the same list instance, so later removals in
		// the click handler show after notifyDataSetChanged.
		restoreAdapter = new RestoreAdapter(contactBackupFiles, this, CONTACTS_BASE_DIR_STRING);
        list_files.setAdapter(restoreAdapter);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode){
		case 101:
			// A denied or cancelled request leaves the list empty and shows no message.
			if(grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				// Load the backup files now that storage can be read
				contactBackupFiles.clear();
				getAllBackupFiles();
			}
		}
	}
}
