// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// lacks: contacts, raw_contacts and data kept in an in-memory SQLite database, serving the calls
// that the app makes and the inserts that a contacts app would make.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ContactsProvider extends ContentProvider {

    private static final String PHONES_PATH = "/data/phones";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, lookup TEXT)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_type TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT)");
        db.execSQL("CREATE VIEW phones AS SELECT data._id AS _id, mimetype, data1, raw_contact_id, contact_id,"
                + " account_type, display_name, lookup FROM data"
                + " JOIN raw_contacts ON raw_contacts._id = raw_contact_id JOIN contacts ON contacts._id = contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any other URI is read as the table named by its first path segment, so an appended ID,
        // as in contacts/5, is ignored and the whole selection is served, unlike the real
        // provider, which returns only that row.
        if (!PHONES_PATH.equals(uri.getPath()))
            return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
        // Phone.CONTENT_URI: the phone rows alone, under the app's own selection.
        String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
        args[0] = Phone.CONTENT_ITEM_TYPE;
        if (selectionArgs != null)
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        String where = "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")");
        return db.query("phones", projection, where, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        if (table.equals("raw_contacts")) {
            // A new raw contact gets a contact of its own.
            ContentValues contact = new ContentValues();
            contact.put("lookup", UUID.randomUUID().toString());
            values.put("contact_id", db.insert("contacts", null, contact));
        }
        long id = db.insert(table, null, values);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
            db.execSQL("UPDATE contacts SET display_name = ? WHERE _id ="
                    + " (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                    new Object[] { values.getAsString("data1"), values.getAsLong("raw_contact_id") });
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting a contacts row here leaves its raw contacts and data in place, whereas the real
        // provider removes a contact's raw contacts with it.
        int deleted = db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
        // A raw contact's data rows go with it, and so does a contact left without raw contacts.
        db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
        db.execSQL("DELETE FROM contacts WHERE _id NOT IN (SELECT contact_id FROM raw_contacts)");
        return deleted;
    }

    /**
     * Contacts.CONTENT_VCARD_URI/lookup key: that contact's vCard, its length not declared, as a
     * provider that streams it gives it.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String lookupKey = uri.getLastPathSegment();
        StringBuilder vCard = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        Cursor contact = db.query("contacts", new String[] { "display_name" }, "lookup = ?",
                new String[] { lookupKey }, null, null, null);
        if (!contact.moveToFirst())
            throw new FileNotFoundException(uri.toString());
        vCard.append("N:").append(contact.getString(0)).append(";;;;\r\n");
        vCard.append("FN:").append(contact.getString(0)).append("\r\n");
        contact.close();
        Cursor numbers = query(Phone.CONTENT_URI, new String[] { "data1" }, "lookup = ?",
                new String[] { lookupKey }, "_id");
        while (numbers.moveToNext())
            vCard.append("TEL:").append(numbers.getString(0)).append("\r\n");
        numbers.close();
        byte[] bytes = vCard.append("END:VCARD\r\n").toString().getBytes();
        try {
            File file = File.createTempFile("vcard", ".vcf", getContext().getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            out.write(bytes);
            out.close();
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete();
            return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    /**
     * Null for every URI, where the real provider gives each contact, raw contact or data URI its
     * MIME type.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Changes nothing and reports 0, where the real provider updates the rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
