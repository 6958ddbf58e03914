/*
 * Renders ContactName entries as rows showing a name, its type and a delete button, and deletes
 * the chosen contact through the ContentResolver. A click deletes at once when WRITE_CONTACTS is
 * held or the platform predates runtime permissions. Otherwise it saves the row's id and position,
 * requests the permission with code 100, and permissionGranted, called back through NameActivity,
 * replays the delete. Each delete updates the provider, then the parallel lists in
 * NameActivity.contactDetail and the shared contactNames list, refreshes the view, and finishes
 * the hosting activity when at most one entry remains.
 */
package bailey.contactsoptimizer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class NamesAdapter extends BaseAdapter implements PermissionListener {
	private Context context;
	private ArrayList<ContactName> contactNames;
	/**
	 * Pending delete saved while the permission dialog is open; a second click before the answer
	 * overwrites it, so only the latest is replayed.
	 */
	private String idToBeDeleted;
	private int positionToBeDeleted;
	private String contactId;
	public static boolean isGoogle;
	
	public NamesAdapter(Context context, ArrayList<ContactName> contactNames) {
		// Registers itself as the static listener NameActivity forwards request code 100 to; the
		// most recently built adapter wins.
		NameActivity.permissionListener = this;
		this.context = context;
		this.contactNames = contactNames;
	}
	
	@Override
	public int getCount() {
		return contactNames.size();
	}

	@Override
	public Object getItem(int position) {
		return contactNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so the ids of later rows shift when an entry is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// For recycled rows this new holder is replaced by the one stored in the tag at inflation.
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.delete_contact_layout, null);
			setView(convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		setData(position, viewHolder);
		return convertView;
	}

	
	private void setView(View convertView, ViewHolder viewHolder) {
		viewHolder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
		viewHolder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
		
	}

	private void setData(final int position,ViewHolder viewHolder) {
		ContactName contactName = contactNames.get(position);
		
		// A name "Ann" with type "Mobile" is shown as "Ann(Type:Mobile)".
		viewHolder.txt_name.setText(contactName.getName()+"(Type:"+contactName.getContactType()+")");
		// Re-attached on every bind so the listener captures the current position; otherwise a
		// recycled view would act on the row it showed earlier.
		viewHolder.btn_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
					deleteContactById(contactNames.get(position).getId(),position,contactNames.get(position).getContactId());
				}else{
					if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
						idToBeDeleted = contactNames.get(position).getId();
						positionToBeDeleted = position;
						contactId = contactNames.get(position).getContactId();
						Log.d("Requesting Permissions", "yes");
						// The context is cast to Activity, so the adapter must be built with one;
						// the answer arrives in that activity's onRequestPermissionsResult.
						ActivityCompat.requestPermissions((Activity) context, new String[] { Manifest.permission.WRITE_CONTACTS },
								100);
					} else {
						deleteContactById(contactNames.get(position).getId(),position,contactNames.get(position).getContactId());
					}
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void deleteContactById(String id,int position,String contactID) {
		try {
			if (SecondActivity.accountTypePosition == 2) {
				int updatedRecords = context.getContentResolver().delete(
						Uri.parse("content://icc/adn"),
						ContactsContract.RawContacts._ID + "=?",
						new String[] { id });

				// Reads the whole table back, sorted by number, and writes it to standard output
				// with dumpCursor.
				Cursor dump = context.getContentResolver().query(
						Uri.parse("content://icc/adn"), null, null, null,
						"number");
				DatabaseUtils.dumpCursor(dump);
				dump.close();
				if (updatedRecords > 0) {
					NameActivity.contactDetail.getMobileNoIds().remove(position);
					NameActivity.contactDetail.setContactCount(NameActivity.contactDetail.getContactCount() -1);
					NameActivity.contactDetail.getContactIds().remove(position);
					contactNames.remove(position);
				}
			} else {
				Cursor cur = context.getContentResolver().query(Phone.CONTENT_URI, null, ContactsContract.RawContacts._ID + "=?", new String[]{id}, null); 
				cur.close();
				
				// The raw contact id is read from the Data row before that row is deleted; reading
				// it afterwards would find nothing. If no row matches, getString throws and the
				// catch skips everything below, leaving all lists unchanged.
				cur = context.getContentResolver().query(Data.CONTENT_URI, null, ContactsContract.RawContacts._ID + "=?", new String[]{id}, null);
				cur.moveToFirst();
				
				// Only the raw_contact_id is needed from this row.
				String rawContactId = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
				cur.close();
				context.getContentResolver().delete(Data.CONTENT_URI, ContactsContract.RawContacts._ID + "=?", new String[]{id}); 

				// Each parallel list drops the same position and the count drops by one.
				NameActivity.contactDetail.getMobileNoIds().remove(position);
				NameActivity.contactDetail.setContactCount(NameActivity.contactDetail.getContactCount() -1);
				NameActivity.contactDetail.getContactTypes().remove(position);
				NameActivity.contactDetail.getContactIds().remove(position);
				
				//finally,delete it.
				context.getContentResolver().delete(RawContacts.CONTENT_URI, ContactsContract.RawContacts._ID + "=?", new String[]{rawContactId}); 
				contactNames.remove(position);
			}

		} catch (Exception e) {
			// Any failure is printed and the method still refreshes the list below.
			System.out.println(e.getStackTrace());
		}
		notifyDataSetChanged();
		// Closes the screen once one or no entries remain, e.g. deleting one of two entries
		// finishes the activity.
		if(contactNames.size()<=1){
			((Activity) context).finish();
		}
	}

	private class ViewHolder{
		public TextView txt_name;
		public Button btn_delete;
		
	}

	@Override
	public void permissionGranted() {
		// Replays the delete saved in the click handler once permission 100 is granted.
		deleteContactById(idToBeDeleted, positionToBeDeleted, contactId);
	}
	
	/**
	 * Looks up contacts matching the number through the phone filter URI and deletes, by lookup
	 * key, each match whose _id equals a fixed value; the cursor is closed in finally.
	 */
	public void deleteContact(String number) {
	      Uri contactUri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(number));
	      Cursor cur = context.getContentResolver().query(contactUri, null, null, null, null);
	      try {
	         if (cur.moveToFirst()) {
	            do {
	               if (cur.getString(cur.getColumnIndex("_id")).equalsIgnoreCase("6114")) {
	                  String lookupKey = cur.getString(cur.getColumnIndex("lookup"));
	                  Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
	                  context.getContentResolver().delete(uri, null, null);
	                  
	               }

	            } while (cur.moveToNext());
	         }

	      } catch (Exception e) {
	         System.out.println(e.getStackTrace());
	      }finally{
	         cur.close();
	      }
	   }
	
	 /**
	  * Returns the _ID of the first PhoneLookup match for number, or -1 when nothing matches or
	  * the query throws.
	  */
	 private long getContactID(String number) {
	        Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
	        String[] projection = { PhoneLookup._ID };

	        Cursor cursor = null;
	            try {
	                        cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
	                        if (cursor.moveToFirst()) {
	                            return cursor.getLong(cursor.getColumnIndex(PhoneLookup._ID));
	                        }
	                        return -1;
	            } catch (Exception e) {
	                e.printStackTrace();
	            } finally {
	                if (cursor != null) {
	                   cursor.close();
	                }
	            }
	            return -1;
	    }

	
		
	
}
