/*
 * Shows the entries of one ContactDetail, passed in the launching intent under "contactDetail", as
 * a list of rows that can be deleted, backed by NamesAdapter. onCreate stores the detail in a
 * static field that NamesAdapter also edits when it deletes, and binds an adapter to the shared
 * contactNames list. onResume rebuilds that list once READ_CONTACTS is held. Permission results
 * come back here: code 101 triggers the reload, and code 100 goes to the static
 * PermissionListener, which NamesAdapter's constructor sets to itself, so findViews must run
 * before any delete request.
 */
package bailey.contactsoptimizer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.ListView;

import java.util.ArrayList;

public class NameActivity extends Activity {

	private ListView list_names;
	private NamesAdapter namesAdapter;
	/**
	 * Same list instance the adapter reads, so it is filled in place and refreshed with
	 * notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<ContactName> contactNames = new ArrayList<ContactName>();
	public static String contact;
	private CursorLoader cursorLoader;
	/**
	 * Static so NamesAdapter can remove entries from it; index i in mobileNoIds, contactIds and
	 * contactTypes describes the same entry, so the lists must stay aligned.
	 */
	public static ContactDetail contactDetail;

	static PermissionListener permissionListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name);
		// The launching intent must carry this extra; without it the next line throws a
		// NullPointerException.
		contactDetail = (ContactDetail) getIntent().getSerializableExtra("contactDetail");
		contact = NameActivity.contactDetail.getContact();
		try {
			// Any failure here is printed and ignored, and setup continues.
			grantUriPermission(getPackageName(),
					Uri.parse("content://com.android.contacts/contacts"),
					Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Cleared first because setContactList only appends; without this each resume would repeat
		// every entry.
		contactNames.clear();

		// On M and later the list stays empty until READ_CONTACTS is granted and
		// onRequestPermissionsResult reloads it under 101.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this,
					android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				Log.d("Requesting Permissions", "yes");
				// NamesAdapter uses request code 100, for WRITE_CONTACTS; this grant loads the list
				// under 101.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_CONTACTS },
						101);
			} else {
				setContactList();
			}
		}
		else{
			setContactList();
		}
	}

	/**
	 * Find Views by Id
	 */
	private void findViews() {
		list_names = (ListView) findViewById(R.id.list_names);
		namesAdapter = new NamesAdapter(this, contactNames);
		list_names.setAdapter(namesAdapter);
	}

	public PermissionListener getPermissionListener() {
		return permissionListener;
	}

	public void setPermissionListener(PermissionListener permissionListener) {
		NameActivity.permissionListener = permissionListener;
	}

	/**
	 * This function sets the names of the contacts to be shown on the list
	 * view.
	 */
	@SuppressLint("NewApi")
	private void setContactList() {
		// In this mode no query is made: entry i takes its id from mobileNoIds[i] and its shown
		// name from contactIds[i], e.g. ids [7, 9] with contactIds ["Ann", "Bob"] give rows (7,
		// Ann) and (9, Bob).
		if(SecondActivity.accountTypePosition == 2){
			for (int i = 0; i < contactDetail.getMobileNoIds().size(); i++) {
				ContactName contactName = new ContactName();
				contactName.setId(contactDetail.getMobileNoIds().get(i));
				contactName.setName(contactDetail.getContactIds().get(i));
				contactNames.add(contactName);
			}
		}else{
			// Otherwise each contact id is looked up in ContactsContract.Contacts. The loader goes
			// into a field because setContacts reads it, so it must be assigned before that call.
			// mobileNoIds and contactTypes must be at least as long as contactIds.
			for (int i = 0; i < contactDetail.getContactIds().size(); i++) {
				cursorLoader = new CursorLoader(this,
						ContactsContract.Contacts.CONTENT_URI, new String[] {
								ContactsContract.Contacts.DISPLAY_NAME,
								ContactsContract.Contacts._ID },
						ContactsContract.Contacts._ID + " =? ",
						new String[] { contactDetail.getContactIds().get(i) },
						null);

				ContactName contactName = new ContactName();
				contactName.setContactType(contactDetail.getContactTypes()
						.get(i));
				contactName.setId(contactDetail.getMobileNoIds().get(i));
				setContacts(contactName);

			}
		}

		namesAdapter.notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	private void setContacts(ContactName contactName) {

		try {
			Cursor names = cursorLoader.loadInBackground();
			names.moveToFirst();
			for (int j = 0; j < names.getCount(); j++) {
				contactName.setName(names.getString(0));
				contactName.setContactId(names.getString(1));
				contactNames.add(contactName);
				names.moveToNext();
			}
			names.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds len SQL placeholders separated by commas: len 3 gives "?,?,?", whose 5 characters
	 * match the initial capacity 2*3-1. A len below 1 throws.
	 */
	String makePlaceholders(int len) {
		if (len < 1) {
			// It will lead to an invalid query anyway ..
			throw new RuntimeException("No placeholders");
		} else {
			StringBuilder sb = new StringBuilder(len * 2 - 1);
			sb.append("?");
			for (int i = 1; i < len; i++) {
				sb.append(",?");
			}
			return sb.toString();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked because each request asks for one permission; a denied
		// or cancelled request (empty grantResults) does nothing.
		switch (requestCode){
		case 100:
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				permissionListener.permissionGranted();
			}
			break;
		case 101:
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				setContactList();
			}
		}
	}

}
