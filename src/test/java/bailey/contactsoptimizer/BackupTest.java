/*
 * Drives the backup flow from the home screen. A tap on the backup row asks for storage
 * permission, the grant opens a file-name dialog, and saving runs the export, whose outcome
 * appears as a toast. One test checks the suggested name, the two rejected names and the vCard
 * text written for two contacts. The other occupies the folder's path with a plain file so that
 * the write fails.
 */
package bailey.contactsoptimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

public class BackupTest extends AppTest {

    @Test
    public void backsUpEveryContactUnderTheNameGiven() throws Exception {
        grant(Manifest.permission.READ_CONTACTS);
        addContact("Ann", "vnd.sec.contact.phone", "111", "222");
        addContact("Bob", "com.google", "333");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        home.findViewById(R.id.linear_backup).performClick();
        // Grants exactly the permissions the activity asked for, read back from its last request.
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        grant(asked);
        home.onRequestPermissionsResult(101, asked,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edt_file_name);
        Calendar now = Calendar.getInstance();
        // Only the suffix is checked; Calendar.MONTH counts from 0, hence the +1.
        assertTrue(name.getText().toString().endsWith(
                "_" + (now.get(Calendar.MONTH) + 1) + "_" + now.get(Calendar.YEAR) + ".vcf"));

        name.setText("");
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter Name to Save File", ShadowToast.getTextOfLatestToast());
        // A name that is only the extension gets its own toast, distinct from the empty-name
        // toast.
        name.setText(".vcf");
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals("File Name is not valid", ShadowToast.getTextOfLatestToast());

        name.setText("mine");
        dialog.findViewById(R.id.btn_save).performClick();
        // Lets the posted backup result run so its toast exists before the check.
        idle();
        assertEquals("Contact Backup has been taken", ShadowToast.getTextOfLatestToast());
        String backup = new String(Files.readAllBytes(new File(backupDir(), "mine.vcf").toPath()));
        String ann = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Ann;;;;\r\nFN:Ann\r\nTEL:111\r\nTEL:222\r\nEND:VCARD\r\n";
        String bob = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Bob;;;;\r\nFN:Bob\r\nTEL:333\r\nEND:VCARD\r\n";
        // Contacts appear in insertion order, each number on its own TEL line, with the CRLF line
        // ends that vCard uses.
        assertEquals(ann + bob, backup);
    }

    @Test
    public void toastsWhenTheBackupCannotBeWritten() throws Exception {
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        backupDir().getParentFile().mkdirs();
        // A plain file now sits at the ContactBackup path, so nothing can be written inside it.
        backupDir().createNewFile();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        home.findViewById(R.id.linear_backup).performClick();
        // Saves with the suggested name left untouched.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals("Error in Saving File", ShadowToast.getTextOfLatestToast());
    }
}
