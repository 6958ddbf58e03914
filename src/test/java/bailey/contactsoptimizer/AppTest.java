/*
 * Gives the Robolectric test classes a shared setup and shared helpers. startPhone runs before
 * every test: it registers ContactsProvider under the contacts authority and SimProvider under
 * "icc", makes AsyncTask work run inline, and clears MainActivity's static account choice so that
 * no test inherits another test's choice. addContact and addSim insert fixtures through the
 * application's content resolver. rows reads one column back as a comma-joined string, and idle
 * drains the main looper so that posted results arrive before a test checks them.
 */
package bailey.contactsoptimizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import standin.ContactsProvider;
import standin.SimProvider;

/**
 * Starts each test as the app starts: the phone's stand-ins registered, no account type chosen.
 * AsyncTasks run their background work when they are executed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The URI that addSim writes to and that tests read through rows; its authority "icc" matches
     * the provider registered in startPhone.
     */
    static final Uri SIM = Uri.parse("content://icc/adn");

    Application application;

    @Before
    public void startPhone() {
        application = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(SimProvider.class, "icc");
        // Runs each AsyncTask's background work on the calling thread during execute; results
        // posted back to the main looper still wait for idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // accountTypePosition is static, so it outlives one test in the same process; -1 stands
        // for no choice, which gives the "Select Account Type" toast in DuplicateContactTest.
        MainActivity.accountTypePosition = -1;
    }

    void grant(String... permissions) {
        shadowOf(application).grantPermissions(permissions);
    }

    static void idle() {
        // Runs the tasks already due on the paused main looper, such as posted AsyncTask results
        // and their toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    File backupDir() {
        // The default backup folder that the tests expect, ContactBackup under external storage.
        return new File(Environment.getExternalStorageDirectory(), "ContactBackup");
    }

    /** Adds a contact as a contacts app does: a raw contact, its name, then its numbers. */
    long addContact(String name, String accountType, String... numbers) {
        ContentValues raw = new ContentValues();
        raw.put(RawContacts.ACCOUNT_TYPE, accountType);
        // The returned URI ends in the new row id, and parseId reads it so the name and number
        // rows can point at that raw contact.
        long rawId = ContentUris.parseId(application.getContentResolver().insert(RawContacts.CONTENT_URI, raw));
        addData(rawId, StructuredName.CONTENT_ITEM_TYPE, name);
        // Each number becomes its own Phone row on the same raw contact, so addContact("Bob",
        // type, "111", "222") gives one raw contact with two numbers.
        for (String number : numbers)
            addData(rawId, Phone.CONTENT_ITEM_TYPE, number);
        return rawId;
    }

    private void addData(long rawId, String mimetype, String value) {
        ContentValues data = new ContentValues();
        data.put(Data.RAW_CONTACT_ID, rawId);
        data.put(Data.MIMETYPE, mimetype);
        data.put(Data.DATA1, value);
        application.getContentResolver().insert(Data.CONTENT_URI, data);
    }

    void addSim(String name, String number) {
        ContentValues row = new ContentValues();
        row.put("name", name);
        row.put("number", number);
        application.getContentResolver().insert(SIM, row);
    }

    /** The values of one column, in row order. */
    String rows(Uri uri, String column) {
        // Sorting by _id returns values in insertion order, e.g. "Bob,Cid" after adding Bob and
        // then Cid; with no rows the result is an empty string.
        Cursor cursor = application.getContentResolver().query(uri, new String[] { column }, null, null, "_id");
        StringBuilder values = new StringBuilder();
        while (cursor.moveToNext())
            values.append(values.length() > 0 ? "," : "").append(cursor.getString(0));
        cursor.close();
        return values.toString();
    }
}
