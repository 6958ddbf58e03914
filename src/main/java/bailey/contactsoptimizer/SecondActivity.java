/*
 * Lists phone numbers that occur more than once, either among contacts whose account type contains
 * the selected accountType entry or among SIM entries, and backs contacts up to vCard files.
 * onResume rebuilds the list each time the screen is shown: setContactList or allSIMContact reads
 * rows sorted by number, merges neighbouring rows whose numbers match into one ContactDetail,
 * drops groups of one, and refreshes the adapter. Backup goes from getVCF's name dialog to
 * BackUpCotact, which calls saveFile off the UI thread; restore lists the files in the backup
 * folder and opens the chosen one. Permission results, by request code 100 or 101, resume the step
 * that asked for them.
 */
package bailey.contactsoptimizer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

public class SecondActivity extends Activity {

	/**
	 * The adapter is built over this same list object, so every rebuild clears and fills it in
	 * place and then calls notifyDataSetChanged instead of replacing it.
	 */
	ArrayList<ContactDetail> contactDetails=new ArrayList<ContactDetail>();

	private ListView list_contacts;

	private ContactsAdapter contactsAdapter;

	/**
	 * Read from the launch intent extra "accountType", default 0; a value equal to
	 * accountType.length, which is 2, selects the SIM path in setContactList.
	 */
	public static int accountTypePosition = 0;

	private CursorLoader cursorLoader;

	private Button btn_backup,btn_restore;

	/**
	 * Holds the default name from getVCF until the user saves, then the chosen name; saveFile
	 * reads it on the worker thread, so it must be set before the task starts.
	 */
	private String fileName;

	String vfile = "Contacts";

	/**
	 * Names shown in the restore dialog; refilled from disk on each restore click.
	 */
	ArrayList<String> contactBackupFiles=new ArrayList<String>();

	/**
	 * Every backup and restore path is built from this folder under external storage.
	 */
	private String CONTACTS_BASE_DIR_STRING = null;

	/**
	 * Matched as a substring of RawContacts.ACCOUNT_TYPE, so position 1 keeps any account type
	 * that contains "com.google".
	 */
	private String accountType[] = { "PHONE", "com.google" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second);
		// Set before findViews and onResume, both of which build File paths from it.
		CONTACTS_BASE_DIR_STRING = Environment.getExternalStorageDirectory()+ "/ContactBackup";
		accountTypePosition = getIntent().getIntExtra("accountType", 0);
		findViews();
	}

	/******getAll Backup Files from storage dir*********/
	private void getAllBackupFiles()
	{

		// Appends only plain files, skipping subfolders; callers clear the list first or names
		// would repeat.
		File file = new File(CONTACTS_BASE_DIR_STRING);

		File[] files = file.listFiles();

		// listFiles returns null when the folder is missing or unreadable, which leaves the list
		// empty and leads to the "No Backup Files Found" toast.
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {

          
			if (files[i].isFile()) {

				contactBackupFiles.add(files[i].getName());

			}

		}
	}

	private void findViews() {

		btn_backup=(Button)this.findViewById(R.id.btn_backup);

		btn_backup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Below API 23 the permission is granted at install, so the dialog opens at once;
				// otherwise a missing grant is requested with code 101 and
				// onRequestPermissionsResult calls getVCF after it is granted.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (ActivityCompat.checkSelfPermission(
									SecondActivity.this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

						Log.d("Requesting Permissions", "yes");

						ActivityCompat
								.requestPermissions(
										SecondActivity.this,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
										101);
					}
					else{
						getVCF();
					}
				}
				else{
					
					getVCF();
				}
			}
		});




		btn_restore=(Button)this.findViewById(R.id.btn_restore);

		btn_restore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cleared before the rescan so that files deleted since the last click drop out.
				contactBackupFiles.clear();

				getAllBackupFiles();

				if(contactBackupFiles.size()>0) {

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(SecondActivity.this);

					// Copied to a final array so the click callback can map the clicked index back
					// to a file name.
					final String files[] = contactBackupFiles.toArray(new String[contactBackupFiles.size()]);

					alertDialog.setItems(files, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {

							// The file can vanish between listing and clicking, hence the
							// existence check.
							File file = new File(CONTACTS_BASE_DIR_STRING+"/"+files[item]);

							if (file.exists()) {

								Intent intent = new Intent(Intent.ACTION_VIEW);
								// Hands the file to any activity that handles viewing
								// text/x-vcard.
								intent.setDataAndType(Uri.fromFile(file), "text/x-vcard");
								startActivity(intent);

							} else {

								Toast.makeText(getApplicationContext(), "BackUp File does not exists", Toast.LENGTH_SHORT).show();

								contactBackupFiles.remove(files[item]);
							}
						}

					});

					alertDialog.setTitle("Select Backup Files");
					alertDialog.show();
				}
				else{

					Toast.makeText(getApplicationContext(),"No Backup Files Found",Toast.LENGTH_SHORT).show();
				}
			}
		});


		list_contacts = (ListView) findViewById(R.id.list_contacts);

		contactsAdapter = new ContactsAdapter(contactDetails,this);

		list_contacts.setAdapter(contactsAdapter);

		list_contacts.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				Intent intent=new Intent(SecondActivity.this,NameActivity.class);

				// The whole group, meaning its number and the ids of every row merged into it,
				// goes into the intent extra, so ContactDetail must pass through a Serializable or
				// Parcelable putExtra overload.
				intent.putExtra("contactDetail", (ContactDetail)contactsAdapter.getItem(position));

				startActivity(intent);
			}
		});
	}


	/**
	 * Runs on every return to this screen, so the list is always rebuilt from the current provider
	 * data.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		
		File DIR = new File(CONTACTS_BASE_DIR_STRING);

		// Creates the backup folder if it is missing; the returned false for an existing folder is
		// not needed.
		DIR.mkdirs();

		// Cleared here because both loaders only append and compare against the last entry.
		contactDetails.clear();
		
		Log.d("OnResume", "yes");

		// READ_CONTACTS is requested with code 100; when it is granted the list is loaded from
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

				Log.d("Requesting Permissions", "yes");

				ActivityCompat
						.requestPermissions(
								SecondActivity.this,
								new String[] { Manifest.permission.READ_CONTACTS },
								100);
			} else {
				setContactList();
			}
		} else {

			setContactList();
		}

	}

	/**
	 * Rows come back sorted by number, so each row is compared only with the last group kept. For
	 * example the numbers A, A, B produce a group A with count 2 holding the contact ids, account
	 * types and row ids of both rows, and a group B with count 1, which the final filter removes.
	 * Only rows that are neighbours in this sort order are merged.
	 */
	@SuppressLint("NewApi")
	private void setContactList() {

		if (accountTypePosition == accountType.length) {

			allSIMContact();

		} else {

			// The loader only carries the query; loadInBackground is called directly below on the
			// calling thread. The selection wraps the bound account type in wildcards with ||,
			// which makes it a substring match.
			cursorLoader = new CursorLoader(
					SecondActivity.this,
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,// main
																		// contact
																		// uri
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
							ContactsContract.RawContacts.ACCOUNT_TYPE,
							ContactsContract.CommonDataKinds.Phone._ID },
					ContactsContract.RawContacts.ACCOUNT_TYPE + " LIKE '%'||?||'%'",
					new String[] { accountType[accountTypePosition] },
					ContactsContract.CommonDataKinds.Phone.NUMBER);
			try {

				Log.d("Dumping Cursor", "Data Content Uri");

				// A separate unfiltered query whose rows are only written to the log; it does not
				// affect the list.
				Cursor dump = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
										ContactsContract.RawContacts.ACCOUNT_TYPE,
										ContactsContract.CommonDataKinds.Phone._ID },
								null, null, null);
				DatabaseUtils.dumpCursor(dump);
				dump.close();

				
			Cursor cursor = cursorLoader.loadInBackground();

			while (cursor.moveToNext()) {

			    ContactDetail contactDetail=new ContactDetail();

				// The column indexes follow the projection order: 0 is the number, 1 is the
				// contact id, 2 is the account type and 3 is the data row id.
				contactDetail.setContact(cursor.getString(0));

				// Each row adds one to the count, and only a count of 1 is treated as unique
				// below.
				contactDetail.setContactCount(contactDetail.getContactCount()+1);

				ArrayList<String>contactIds=new ArrayList<String>();

				contactIds.add(cursor.getString(1));

				ArrayList<String>contactTypes=new ArrayList<String>();

				contactTypes.add(cursor.getString(2));

				ArrayList<String>mobileNoIDS=new ArrayList<String>();

				mobileNoIDS.add(cursor.getString(3));

				contactDetail.setContactIds(contactIds);

				contactDetail.setMobileNoIds(mobileNoIDS);

				contactDetail.setContactTypes(contactTypes);

				if(contactDetails.size()>0) {

					ContactDetail lastContactObj = contactDetails.get(contactDetails.size() - 1);

					String contactOne = lastContactObj.getContact();

					String contactTwo = contactDetail.getContact();

					// PhoneNumberUtils.compare allows formatting differences, so two numbers can
					// match without being equal strings.
					if (PhoneNumberUtils.compare(contactOne, contactTwo)){

						// Merges the row into the previous group: the count is raised and this
						// row's ids and type are appended to that group's lists.
						lastContactObj.setContactCount(lastContactObj.getContactCount() + 1);

						ArrayList<String> ContactIds = lastContactObj.getContactIds();
						ContactIds.addAll(contactIds);

						ArrayList<String> mobileNoIds = lastContactObj.getMobileNoIds();
						mobileNoIds.addAll(mobileNoIDS);

						ArrayList<String> lastContactTypes = lastContactObj.getContactTypes();

						lastContactTypes.addAll(contactTypes);

						lastContactObj.setContactIds(ContactIds);
						lastContactObj.setMobileNoIds(mobileNoIds);
						lastContactObj.setContactTypes(lastContactTypes);
						
                        contactDetails.set(contactDetails.size() - 1, lastContactObj);
                        
						// Skips the add below so that the merged row does not also appear as its
						// own entry.
						continue;
						

					}
				}
				
				contactDetails.add(contactDetail);
				

			}
			cursor.close();


			// Groups to drop are collected first and removed afterwards, because removing from an
			// ArrayList while a for-each loop runs over it throws ConcurrentModificationException.
			ArrayList<ContactDetail>uniqueContacts=new ArrayList<ContactDetail>();

			for(ContactDetail contactDetailTemp : contactDetails)
			{
				Log.d("contact",contactDetailTemp.getContact());

				Log.d("contactCount",String.valueOf(contactDetailTemp.getContactCount()));

				// A count of 1 means no other row shared the number, so only duplicates stay
				// listed.
				if(contactDetailTemp.getContactCount()==1)
					uniqueContacts.add(contactDetailTemp);

			}

			contactDetails.removeAll(uniqueContacts);

			contactsAdapter.notifyDataSetChanged();

          }
			catch(Exception e)
			{
				// Any failure, such as a null cursor, is only printed; rows already added stay in
				// the list but the adapter is not notified.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Code 100 comes from onResume and code 101 from the backup button. A denial, or an empty
	 * result array from a cancelled request, does nothing.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			setContactList();

		}
		else if(requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			getVCF();
		}

	}

	/**
	 * Proposes a time-stamped name in a dialog; Save checks the text and then starts BackUpCotact,
	 * and Cancel only closes the dialog.
	 */
	public void getVCF() {

		try {

			Calendar calendar = Calendar.getInstance();

			// Fields are unpadded and HOUR is 12-hour (0–11). For example, 15:07:09 on the 5th of
			// March gives "Contacts_3_7_9_5_3_", then the year and ".vcf".
			fileName = vfile + "_" + calendar.get(Calendar.HOUR) + "_"
					+ calendar.get(Calendar.MINUTE) + "_" + calendar.get(Calendar.SECOND) + "_"
					+ calendar.get(Calendar.DATE) + "_" + (calendar.get(Calendar.MONTH) + 1) + "_"
					+ calendar.get(Calendar.YEAR) + ".vcf";

			final Dialog dialog = new Dialog(SecondActivity.this);

			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
			int width = displaymetrics.widthPixels;

			dialog.setContentView(R.layout.file_name_layout);
			// Integer arithmetic, so for example a screen 1080 px wide gives 6 * 1080 / 7 = 925
			// px.
			dialog.getWindow().setLayout(6 * width / 7, LayoutParams.WRAP_CONTENT);

			final EditText edt_file_name = (EditText) dialog.findViewById(R.id.edt_file_name);
			Button btn_save = (Button) dialog.findViewById(R.id.btn_save);
			Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);

			btn_save.setOnClickListener(new OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {

					String file = edt_file_name.getText().toString();

					// An empty name only shows a toast and leaves the dialog open.
					if (file == null || file.isEmpty()) {

						Toast.makeText(getApplicationContext(),
								"Enter Name to Save File", Toast.LENGTH_SHORT)
								.show();

					} else {

						// A bare ".vcf" is rejected because it has no base name.
						if (file.equals(".vcf")) {
							Toast.makeText(getApplicationContext(),
									"File Name is not valid", Toast.LENGTH_SHORT)
									.show();
						} else {

							fileName = file;

							// Adds the extension only when it is missing: "mine" becomes
							// "mine.vcf", "mine.vcf" stays, and "mine.txt" becomes "mine.txt.vcf".
							if(!fileName.endsWith(".vcf")) {

								fileName = fileName + ".vcf";
							}


							// fileName is already assigned at this point, so the worker thread
							// reads the chosen name.
							new BackUpCotact().execute();

							dialog.dismiss();

						}
					}

				}

			});

			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			edt_file_name.setText(fileName);

			// Preselects the base name so typing replaces it and keeps the extension. For
			// "Contacts_3_7_9_5_3_<year>.vcf", the selection ends at the first '.'.
			edt_file_name.setSelection(0, fileName.indexOf('.'));

			// Focuses the field and asks for the soft keyboard, so the preselected base name can
			// be typed over at once.
			edt_file_name.requestFocus();

			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			dialog.show();

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Shows a non-cancelable progress dialog, writes the backup off the UI thread, then dismisses
	 * the dialog and shows a toast that tells whether the backup was saved.
	 */
	class BackUpCotact extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Created in the constructor with the activity as context, so onPreExecute only sets it up
		 * and shows it.
		 */
		ProgressDialog progressDialog;

		BackUpCotact() {
			progressDialog = new ProgressDialog(SecondActivity.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setTitle(getString(R.string.app_name));
			progressDialog.setMessage("Please wait..");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Runs on a worker thread; the returned flag chooses the toast in onPostExecute.
			return saveFile();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			progressDialog.dismiss();

			Toast.makeText(getApplicationContext(),
					result ? "Contact Backup has been taken" : "Error in Saving File", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the file in append mode, so choosing an existing name adds to that file instead of
	 * replacing it. The loop walks Phone data rows and writes each contact's vCard once, at its
	 * first number.
	 */
	private boolean saveFile() {

		try {

			String path = CONTACTS_BASE_DIR_STRING + "/" + fileName;

			File file = new File(path);

			// The name is recorded before writing starts, whatever the outcome of the write.
			contactBackupFiles.add(fileName);

			/*****Create vcf File and paste it into new file*********/
			String VCard = "";

			Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					null, null, null);
			// Phone has one row per number, so a contact with two numbers appears twice with the
			// same lookup key; Set.add returns false for the second row, which is skipped.
			HashSet<String> lookupKeys = new HashSet<String>();
			try {
				// moveToNext runs on both the skip path and the write path, so the cursor advances
				// exactly once for each of the getCount iterations.
				phones.moveToFirst();

				for (int i = 0; i < phones.getCount(); i++) {

					String lookupKey = phones.getString(phones
							.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
					if (!lookupKeys.add(lookupKey)) {
						phones.moveToNext();
						continue;
					}
					// Appending the lookup key to CONTENT_VCARD_URI addresses the vCard of that
					// one contact.
					Uri uri = Uri.withAppendedPath(
							ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
					AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(uri, "r");
					FileInputStream fis = fd.createInputStream();
					// Read to the end, as the provider may not declare the length.
					ByteArrayOutputStream vCardBytes = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					try {
						for (int n; (n = fis.read(buf)) != -1; )
							vCardBytes.write(buf, 0, n);
					} finally {
						fis.close();
					}
					// toString and getBytes both use the platform default charset, so the bytes
					// are written back as they were read.
					VCard = vCardBytes.toString();
					// The file is reopened for each contact, so the backup grows one vCard at a
					// time.
					FileOutputStream mFileOutputStream = new FileOutputStream(
							path, true);

					try {
						mFileOutputStream.write(VCard.getBytes());
						mFileOutputStream.flush();
					} finally {
						mFileOutputStream.close();
					}
					phones.moveToNext();
					Log.d("Vcard", VCard);

				}
			} finally {
				phones.close();
			}
			// Reached only after every contact's card has been written; a FileNotFoundException or
			// IOException on any of them returns false instead.
			return true;

		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return false;

	}

	private void allSIMContact() {

		try {

			Uri simUri = Uri.parse("content://icc/adn");

			// Only logs the SIM rows; the rows that fill the list come from the second query.
			Cursor dump = getContentResolver().query(simUri, null, null, null, "number");
			DatabaseUtils.dumpCursor(dump);
			dump.close();

			Cursor cursorSim = getContentResolver().query(simUri, null, null,null, "number");

			Log.i("PhoneContact", "total: " + cursorSim.getCount());

			while (cursorSim.moveToNext()) {

				ContactDetail contactDetail=new ContactDetail();

				contactDetail.setContact(cursorSim.getString(cursorSim.getColumnIndex("number")));

				ArrayList<String> mobileNoIds = new ArrayList<String>();

				mobileNoIds.add(cursorSim.getString(cursorSim.getColumnIndex("_id")));

				contactDetail.setContactCount(contactDetail.getContactCount()+1);

				ArrayList<String> contactId = new ArrayList<String>();

				contactId.add(cursorSim.getString(cursorSim.getColumnIndex("name")));

				contactDetail.setMobileNoIds(mobileNoIds);

				contactDetail.setContactIds(contactId);

				if(contactDetails.size()>0)
				{
					ContactDetail lastContactObj=contactDetails.get(contactDetails.size()-1);

					String contactOne=lastContactObj.getContact();

					String contactTwo=contactDetail.getContact();

					// Same merge rule as setContactList: a match raises the last group's count and
					// appends this entry's row id and name.
					if (PhoneNumberUtils.compare(contactOne, contactTwo)){

						lastContactObj.setContactCount(lastContactObj.getContactCount()+1);

						ArrayList<String> mobileNoIds_last = lastContactObj.getMobileNoIds();
						mobileNoIds_last.addAll(mobileNoIds);

						ArrayList<String> contactIds_last =lastContactObj.getContactIds();
						contactIds_last.addAll(contactId);

						lastContactObj.setMobileNoIds(mobileNoIds_last);
						lastContactObj.setContactIds(contactIds_last);
						
						contactDetails.set(contactDetails.size() - 1, lastContactObj);
								
						continue;
						

					}

				}
				contactDetails.add(contactDetail);


			}
			cursorSim.close();


			ArrayList<ContactDetail>uniqueContacts=new ArrayList<ContactDetail>();

			for(ContactDetail contactDetailTemp : contactDetails)
			{
				Log.d("contact",contactDetailTemp.getContact());

				Log.d("contactCount",String.valueOf(contactDetailTemp.getContactCount()));

				if(contactDetailTemp.getContactCount()==1)
					uniqueContacts.add(contactDetailTemp);

			}

			// Leaves only numbers seen on more than one SIM entry.
			contactDetails.removeAll(uniqueContacts);

			contactsAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
