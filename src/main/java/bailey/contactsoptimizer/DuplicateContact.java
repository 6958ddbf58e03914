/*
 * Scans the phone's contact rows on a background task, pairs neighbouring rows that share a number
 * or, when searchUsingName is set, a display name, and lists only rows that matched a neighbour so
 * the user can select and delete them. LoadContacts fills the shared contactDetails list and
 * counts processed rows in lastId, so a stop and later resume continues from that row instead of
 * starting over. DeleteContacts removes each selected row's data entry and raw contact, then
 * closes the activity. The progress indicator is paused and resumed with the scan, using frame
 * animation on KitKat and Jelly Bean MR2 and a rotation animator elsewhere.
 */
package bailey.contactsoptimizer;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("NewApi")
public class DuplicateContact extends Activity implements View.OnClickListener {

	// Background
	private ImageView		img_back_change;
	// progress
	private ProgressBar		progress_contact;
	// TextView
	private TextView		txt_progress;
	// Stop And resume Image
	private ImageView		img_stop_searching, img_remove_selected;
	// Layout Change
	private FrameLayout		frame_background;
	private TextView		txt_header;
	// TextView
	private TextView		txt_load_contacts;
	// ListView
	private ListView		list_contacts;
	// ListView Contacts
	private ArrayList<ContactDetail>	contactDetails;
	// AsyncTasks
	private LoadContacts				loadContacts;
	// Local Variables
	private int							contactCount, lastId = 0;
	/**
	 * The last entry means no account filter; any other entry is matched as a substring of the
	 * account type.
	 */
	private String						accountType[]	= {"com.google","PHONE","all"};
	private boolean						stopped;
	/**
	 * Static, so the choice between grouping by display name and by number is shared by every
	 * instance of this activity.
	 */
	public static boolean				searchUsingName;
	/**
	 * Read from the launching intent in findViews, defaulting to 0, and used as an index into
	 * accountType.
	 */
	public static int					accountTypePosition;
	private DuplicateContactsAdapter	duplicateContactsAdapter;
	// animation
	private static long					pausedTime;
	// Animator
	ObjectAnimator						objectAnimator;
	/**
	 * Rows processed across all runs of LoadContacts; it drives the percentage and is reset only
	 * after a scan finishes without being stopped.
	 */
	int 								total = 0;
	AnimationDrawable 					animationDrawable;
	private ImageView					img_progress;
	/**
	 * Loaded from a resource array; its length bounds the frame search done when the scan is
	 * stopped.
	 */
	private	int							frames[];
	private Drawable					currentFrame;
	/**
	 * Static; holds the frame index found when the frame animation was stopped, for use on resume.
	 */
	private static 		int				framePosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duplicate_contact);
		try {
			findViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * execute() runs LoadContacts.onPreExecute at once on this thread, and that method changes
	 * img_stop_searching and img_remove_selected, so both are looked up before the task is
	 * started.
	 */
	private void findViews() {
		//frames
		frames = getResources().getIntArray(R.array.progress_frames);
		// object of ArrayList
		contactDetails = new ArrayList<ContactDetail>();
		// accountTypePosition
		accountTypePosition = getIntent().getIntExtra(
				"accountTypePosition", 0);
		// img_back_change
		img_back_change = (ImageView) findViewById(R.id.img_back_change);
		img_back_change.setOnClickListener(this);
		// progress_contact
		progress_contact = (ProgressBar) findViewById(R.id.progress_contact);
		// txt_progress
		txt_progress = (TextView) findViewById(R.id.txt_progress);
		// frame_background
		frame_background = (FrameLayout) findViewById(R.id.frame_background);
		// stop_searching
		img_stop_searching = (ImageView) findViewById(R.id.img_stop_searching);
		img_stop_searching.setOnClickListener(this);
		// img_remove_selected
		img_remove_selected = (ImageView) findViewById(R.id.img_remove_selected);
		img_remove_selected.setOnClickListener(this);
		// txt_header
		txt_header = (TextView) findViewById(R.id.txt_header);
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"LATO-BOL.TTF");
		txt_header.setTypeface(typeface);
		txt_progress.setTypeface(typeface);
		// list_contacts
		list_contacts = (ListView) findViewById(R.id.list_contacts);
		// txt_load_contacts
		txt_load_contacts = (TextView) findViewById(R.id.txt_load_contacts);
		typeface = Typeface.createFromAsset(getAssets(), "LATO-REG.TTF");
		txt_load_contacts.setTypeface(typeface);
		// initialise loadContacts aysncTask
		loadContacts = new LoadContacts();
		// start loading
		loadContacts.execute();
		//img_progress
		img_progress = (ImageView) findViewById(R.id.img_progress);
		// On these two levels the ProgressBar is hidden and the ImageView's background
		// AnimationDrawable runs instead; other levels spin the ProgressBar through 360 degrees
		// every 2000 ms without end.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
			progress_contact.setVisibility(View.GONE);
			img_progress.setVisibility(View.VISIBLE);
			
			animationDrawable= (AnimationDrawable) img_progress
					.getBackground();
			animationDrawable.start();
		} else {
			// ObjectAnimator
			objectAnimator = ObjectAnimator.ofFloat(progress_contact, "rotation",
					0f, 360f);
			objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
			objectAnimator.setDuration(2000L);
			objectAnimator.setInterpolator(new LinearInterpolator());
			objectAnimator.start();
		}
		
		// duplicateAdpater
		duplicateContactsAdapter = new DuplicateContactsAdapter(contactDetails,
				this);
		// set Adapter
		list_contacts.setAdapter(duplicateContactsAdapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_back_change:
			finish();
			break;
		case R.id.img_stop_searching:
			// check for current
			if (loadContacts.getStatus() != AsyncTask.Status.FINISHED
					&& loadContacts.getStatus() == AsyncTask.Status.RUNNING) {
				// Stopping only sets the flag: the running task keeps moving its cursor but skips
				// every row, then ends without changing the list. The break keeps the resume
				// branch below from running on the same click.
				img_stop_searching.setImageResource(R.drawable.btn_resume_change);
				stopped = true;
				if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
					animationDrawable.stop();
					currentFrame = animationDrawable.getCurrent();
					// The showing frame is found by comparing drawables by identity; if none
					// matches, framePosition keeps its earlier value.
					for(int i=0; i<frames.length;i++) 
						if(currentFrame == animationDrawable.getFrame(i)) {
							framePosition = i;
							break;
						}
				} else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// KitKat itself is taken by the first branch, so pause() here runs only above
					// KitKat; below it the elapsed play time is saved and the animator cancelled,
					// to be restarted and seeked on resume.
					objectAnimator.pause();
				} else {
					pausedTime = objectAnimator.getCurrentPlayTime();
					objectAnimator.cancel();
				}
				break;
			}

			// Reached only when the task is not running; resuming starts a new LoadContacts, which
			// skips the lastId rows already processed.
			if (stopped) {
				img_stop_searching.setImageResource(R.drawable.btn_resume_change);
				stopped = false;
				if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2)
				{
					animationDrawable.selectDrawable(frames[framePosition]);
					animationDrawable.start();
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					objectAnimator.resume();
				} else {
					objectAnimator.start();
					// Seeking after start() moves the rotation back to the offset saved when it
					// was cancelled.
					objectAnimator.setCurrentPlayTime(pausedTime);
				}
				img_stop_searching
						.setImageResource(R.drawable.btn_stop_change);
				// initialise loadContacts
				loadContacts = new LoadContacts();
				// call
				loadContacts.execute();
			}
			break;
		case R.id.img_remove_selected:
			final Dialog dialog = new Dialog(DuplicateContact.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			dialog.setContentView(R.layout.delete_duplicate_contact_layout);
			// typeFace
			Typeface typeface = Typeface.createFromAsset(getAssets(),"LATO-BOL.TTF");
			// text_view
			txt_no_of_contact = (TextView)dialog.findViewById(R.id.txt_no_of_contact);
			txt_no_of_contact.setTypeface(typeface);
			// Counts selected rows only to word the prompt; DeleteContacts counts them again
			// itself.
			int totalSelectedContact = 0;
			for (ContactDetail contactDetail : contactDetails) {
				if (contactDetail.isSelected()) {
					totalSelectedContact++;
				}
			}
			if (totalSelectedContact > 0) {
				txt_no_of_contact.setText("Are you sure you want to delete "
						+ totalSelectedContact + " Contacts?");
				// The dialog takes six sevenths of the screen width with integer division, e.g.
				// 925 pixels on a 1080-pixel screen.
				dialog.getWindow().setLayout(6 * width / 7,
						LayoutParams.WRAP_CONTENT);
				Button btn_save = (Button) dialog.findViewById(R.id.btn_save);
				Button btn_cancel = (Button) dialog
						.findViewById(R.id.btn_cancel);
				btn_save.setOnClickListener(new View.OnClickListener() {

					@Override
					@SuppressLint("NewApi")
					public void onClick(View view) {
						dialog.dismiss();
						new DeleteContacts().execute();
					}
				});
				btn_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} else {
				// With nothing selected no dialog is shown and nothing is deleted.
				Toast.makeText(DuplicateContact.this.getApplicationContext(),
						"Select Contact To Delete", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if(!stopped )
				img_stop_searching.setVisibility(View.VISIBLE);
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2)
				img_progress.setVisibility(View.VISIBLE);
			else
				progress_contact.setVisibility(View.VISIBLE);
			frame_background.setBackgroundResource(R.drawable.frame_circle);
			// && binds tighter than ||, so a new scan starts when there is no task, or when the
			// task is not running and the user did not stop it; the list is cleared first so rows
			// are not added twice. Right after onCreate the task is already RUNNING, so no second
			// scan starts.
			if (!(loadContacts != null)
					|| !(loadContacts.getStatus() == AsyncTask.Status.RUNNING)
							&& !stopped) {
				contactDetails.clear();
				duplicateContactsAdapter.setContactDetails(contactDetails);
				loadContacts = new LoadContacts();
				loadContacts.execute();
			}
			// Shows the stop image while scanning and the resume image while paused; otherwise the
			// image is left as it is.
			if (loadContacts.getStatus() == AsyncTask.Status.RUNNING)
				img_stop_searching
						.setImageResource(R.drawable.btn_stop_change);
			else if (stopped)
				img_stop_searching
						.setImageResource(R.drawable.btn_resume_change);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every selected row behind a progress dialog that cannot be cancelled, then finishes
	 * the activity once the loop ends.
	 */
	class DeleteContacts extends AsyncTask<Void, String, Void> {

		int contactToBeDeleted = 0;
		int contactDeleted = 0;
		private  Dialog 		deleteDialog;
		private TextView 		txt_dialog_progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			for (ContactDetail contactDetail : contactDetails) {
				if (contactDetail.isSelected()) {
					contactToBeDeleted++;
				}
			}
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			deleteDialog = new Dialog(DuplicateContact.this);
			deleteDialog.getWindow().setLayout(width * 6 / 7, LayoutParams.WRAP_CONTENT);
			deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			deleteDialog.setContentView(R.layout.delete_dialog_layout);
			txt_dialog_progress = (TextView) deleteDialog.findViewById(R.id.txt_dialog_progress);
			txt_dialog_progress.setText("Deleting Contact 1 of "+contactToBeDeleted);
			deleteDialog.setCancelable(false);
			deleteDialog.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			txt_dialog_progress.setText(values[0]);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				for (int i = 0; i < contactDetails.size(); i++) {
					ContactDetail contactDetail = contactDetails.get(i);
					if (contactDetail.isSelected()) {
						// The pre-increment makes the first message read Deleting Contact 1 of N,
						// matching the text set in onPreExecute.
						publishProgress("Deleting Contact "+(++contactDeleted)+" of "+contactToBeDeleted);
						// query
						Cursor cur = DuplicateContact.this.getContentResolver()
								.query(ContactsContract.Data.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone._ID
												+ "=?",
										new String[] { contactDetail.getId() },
										null);
						// The stored Data _ID is looked up to find the row's raw contact; the data
						// row is deleted first, then the whole raw contact. A row that is not
						// found is left alone but still dropped from the list.
						if (cur != null && cur.moveToFirst()) {
							cur.moveToFirst();
							String raw_Contact_Id = cur.getString(cur
									.getColumnIndex(Phone.RAW_CONTACT_ID));
							DuplicateContact.this.getContentResolver().delete(
									ContactsContract.Data.CONTENT_URI,
									ContactsContract.Data._ID + "=?",
									new String[] { contactDetail.getId() });
							// delete
							DuplicateContact.this
									.getContentResolver()
									.delete(ContactsContract.RawContacts.CONTENT_URI,
											ContactsContract.RawContacts._ID
													+ "=?",
											new String[] { raw_Contact_Id });
						}
						if (cur != null)
							cur.close();
						contactDetails.remove(i);
						// the next item has shifted into position i
						i--;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			deleteDialog.dismiss();
			// The activity closes instead of refreshing the list after deleting.
			finish();
		}
	}

	private TextView	txt_no_of_contact;

	/**
	 * Reads phone rows sorted so likely duplicates sit next to each other, comparing each row only
	 * with the previous entry.
	 */
	class LoadContacts extends AsyncTask<Void, String, Void> {

		@Override
		@SuppressLint("NewApi")
		protected Void doInBackground(Void... params) {
			Cursor cursor = null;
			try {
				cursor = getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										new String[] {
												ContactsContract.CommonDataKinds.Phone.NUMBER,
												ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
												ContactsContract.RawContacts.ACCOUNT_TYPE,
												Phone._ID }, null, null,
										ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				// This first query only feeds dumpCursor, which writes every row to the log; it is
				// closed before the real query below.
				DatabaseUtils.dumpCursor(cursor);
				cursor.close();
				if (searchUsingName) {
					// The last accountType position queries every account; any other position adds
					// a LIKE filter with the entry as a bound argument, so position 0 keeps rows
					// whose account type contains com.google.
					if (accountTypePosition == accountType.length-1)
						cursor = getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										new String[] {
												ContactsContract.CommonDataKinds.Phone.NUMBER,
												ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
												ContactsContract.RawContacts.ACCOUNT_TYPE,
												Phone._ID },
										null,
										null,
										ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				
					else
						cursor = getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										new String[] {
												ContactsContract.CommonDataKinds.Phone.NUMBER,
												ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
												ContactsContract.RawContacts.ACCOUNT_TYPE,
												Phone._ID },
										ContactsContract.RawContacts.ACCOUNT_TYPE
												+ " LIKE '%'||?||'%'",
										new String[] { accountType[accountTypePosition] },
										ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				} else {
					if (accountTypePosition == accountType.length-1)
						cursor = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								new String[] {
										ContactsContract.CommonDataKinds.Phone.NUMBER,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
										ContactsContract.RawContacts.ACCOUNT_TYPE,
										Phone._ID },
								null,
								null,
								ContactsContract.CommonDataKinds.Phone.NUMBER);
					else
						cursor = getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										new String[] {
												ContactsContract.CommonDataKinds.Phone.NUMBER,
												ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
												ContactsContract.RawContacts.ACCOUNT_TYPE,
												Phone._ID },
										ContactsContract.RawContacts.ACCOUNT_TYPE
												+ " LIKE '%'||?||'%'",
										new String[] { accountType[accountTypePosition] },
										ContactsContract.CommonDataKinds.Phone.NUMBER);
				}
				
				// The total row count is the divisor for the percentage and the target size that
				// allows pruning below.
				contactCount = cursor.getCount();
				// resume from the last processed position
				if (lastId > 0) {
					// This leaves the cursor just before row lastId, so the next moveToNext
					// resumes there; with lastId 3 it moves to position 2 and the loop starts at
					// position 3, the fourth row.
					cursor.moveToPosition(lastId - 1);
					Log.d("LastId", String.valueOf(lastId));

				}
				// Contacts
				while (cursor.moveToNext()) {
					// check for stopped
					if (!stopped) {
						// Once stopped, the loop still walks the cursor but adds nothing, so
						// lastId keeps the number of rows processed before the stop.
						ContactDetail contactDetail = new ContactDetail();
						contactDetail.setContact(cursor.getString(0));
						// Each new entry adds one to its starting count; cursor columns follow the
						// projection, with 0 the number, 1 the contact id and 3 the Data _ID.
						contactDetail.setContactCount(contactDetail
								.getContactCount() + 1);
						contactDetail.setId(cursor.getString(3));
						contactDetail.setContactId(cursor.getString(1));
						// The display name is fetched per row from Contacts by contact id, since
						// the projection does not include it.
						Cursor contactCursor = getContentResolver().query(
								ContactsContract.Contacts.CONTENT_URI,
								null,
								ContactsContract.Contacts._ID + "=?",
								new String[] { contactDetail.getContactId() },
								null);
						contactCursor.moveToFirst();
						contactDetail.setContactName(contactCursor
								.getString(contactCursor
										.getColumnIndex(Contacts.DISPLAY_NAME)));
						contactCursor.close();
						// check size greater than 0
						if (contactDetails.size() > 0) {
							// get contactDetails
							ContactDetail oldContactDetail = contactDetails
									.get(contactDetails.size() - 1);
							String oldContact = oldContactDetail.getContact();
							String newContact = contactDetail.getContact();
							// if sarchhUsingName
							if (searchUsingName) {
								// A match raises both the new entry and the previous one by one,
								// so inner rows of a run are raised twice; from a starting count
								// of 0, three equal rows end at 2, 3 and 2 while a lone row stays
								// at 1.
								if (contactDetail.getContactName().equals(
										oldContactDetail.getContactName())) {
									contactDetail
											.setContactCount(contactDetail
													.getContactCount() + 1);
									oldContactDetail.setContactCount(oldContactDetail
											.getContactCount() + 1);
									contactDetails.set(
											contactDetails.size() - 1,
											oldContactDetail);

								}
								// Else get contact using Number
							} else {
								// PhoneNumberUtils.compare judges two numbers equal despite
								// formatting differences.
								if (PhoneNumberUtils.compare(oldContact,
										newContact)) {
									contactDetail
											.setContactCount(contactDetail
													.getContactCount() + 1);
									oldContactDetail.setContactCount(oldContactDetail
											.getContactCount() + 1);
									contactDetails.set(
											contactDetails.size() - 1,
											oldContactDetail);
								}
							}
						}
						lastId++;
						total++;
						// Integer percentage of all rows, counting earlier runs through total;
						// e.g. 3 of 8 rows gives 37. contactCount is at least 1 here because a row
						// was read.
						publishProgress(""+(total * 100 / contactCount));
						contactDetails.add(contactDetail);
					}
				}
				// Pruning runs only when the list holds one entry per cursor row, i.e. after a
				// full unstopped pass; entries left at count 1 matched no neighbour and are
				// removed.
				if (contactDetails.size() == contactCount) {
					Iterator<ContactDetail> iterator = contactDetails.iterator();
					while (iterator.hasNext()) {
						ContactDetail contactDetail = iterator.next();
						if (contactDetail.getContactCount() == 1) {
							iterator.remove();
						}
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPreExecute() {
			// While scanning, the stop button is shown and the delete button hidden.
			img_stop_searching.setVisibility(View.VISIBLE);
			img_remove_selected.setVisibility(View.GONE);
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			txt_progress.setText(values[0]+"%");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A stopped scan leaves total and lastId untouched so the next task can resume from
			// them.
			if (!stopped) {
				// reset value of total
				total = 0;
				// reset last position
				lastId = 0;
				// set BackGround
				frame_background
						.setBackgroundResource(R.drawable.frame_circle_red);
				try {
					if (contactDetails.size() > 0) {
						// A new adapter is bound to the same list, so the pruned result is what
						// the ListView shows.
						duplicateContactsAdapter = new DuplicateContactsAdapter(
								contactDetails, DuplicateContact.this);
						list_contacts.setAdapter(duplicateContactsAdapter);
						img_stop_searching.setVisibility(View.GONE);
						img_remove_selected.setVisibility(View.VISIBLE);
					}
					// With no rows at all onProgressUpdate never ran, so the progress text is set
					// to 100% here.
					if (contactCount <= 0) {
						Toast.makeText(DuplicateContact.this
								.getApplicationContext(), "No contacts available",
								Toast.LENGTH_SHORT).show();
						txt_progress.setText("100%");
						img_stop_searching.setVisibility(View.GONE);
						
					} else if (contactDetails.size() <= 0) {
						Toast.makeText(DuplicateContact.this
								.getApplicationContext(),
								"No Duplicate Contact Found",
								Toast.LENGTH_SHORT).show();
					}
					progress_contact.setVisibility(View.GONE);
					img_progress.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
