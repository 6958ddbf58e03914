/*
 * Tests SecondActivity, started directly with an accountType extra, and NameActivity, which
 * SecondActivity starts when a number row is tapped. row joins a number row's text and duplicate
 * count, as in "111 x2". names taps the first row and builds the screen from the intent that tap
 * started. The cases cover listing numbers held more than once, backing up to the backup folder
 * and opening files from it, deleting a contact once write permission arrives, and SIM duplicates
 * read from the icc provider.
 */
package bailey.contactsoptimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.provider.ContactsContract.Contacts;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class SecondActivityTest extends AppTest {

    private SecondActivity open(int accountType) {
        // The extra picks the source: 0 reads the contacts added here, and 2 reads the SIM rows.
        Intent intent = new Intent(application, SecondActivity.class).putExtra("accountType", accountType);
        return Robolectric.buildActivity(SecondActivity.class, intent).setup().get();
    }

    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txt_person_contact)).getText() + " x"
                + ((TextView) row.findViewById(R.id.txt_duplicate_count)).getText();
    }

    /** Taps the number's row and opens the screen that it starts. */
    private NameActivity names(SecondActivity second, ListView list) {
        // Both callers have a single number row, so position 0 is that row.
        shadowOf(list).performItemClick(0);
        return Robolectric.buildActivity(NameActivity.class, shadowOf(second).getNextStartedActivity()).setup().get();
    }

    @Test
    public void listsNumbersHeldMoreThanOnce() {
        grant(Manifest.permission.READ_CONTACTS);
        addContact("Ann", "vnd.sec.contact.phone", "111");
        addContact("Bob", "vnd.sec.contact.phone", "111", "222");
        addContact("Cid", "vnd.sec.contact.phone", "333");
        // Dan's 222 is under com.google, so with type 0 it does not pair with Bob's 222, and only
        // 111 is held twice.
        addContact("Dan", "com.google", "222");

        ListView list = open(0).findViewById(R.id.list_contacts);

        assertEquals(1, list.getAdapter().getCount());
        // Count 2, because Ann and Bob both hold 111.
        assertEquals("111 x2", row(list, 0));
    }

    @Test
    public void backsUpAndOpensTheChosenBackup() throws Exception {
        grant(Manifest.permission.READ_CONTACTS);
        addContact("Ann", "vnd.sec.contact.phone", "111", "222");
        SecondActivity second = open(0);

        second.findViewById(R.id.btn_restore).performClick();
        // Before any backup the folder has no files, so restore only shows a toast.
        assertEquals("No Backup Files Found", ShadowToast.getTextOfLatestToast());

        second.findViewById(R.id.btn_backup).performClick();
        // Backup asks for write-storage permission first; the name dialog appears after the grant
        // result.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(second).getLastRequestedPermission().requestedPermissions[0]);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        second.onRequestPermissionsResult(101, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_file_name)).setText("mine");
        dialog.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals("Contact Backup has been taken", ShadowToast.getTextOfLatestToast());
        File backup = new File(backupDir(), "mine.vcf");
        // One vCard for Ann, with both numbers as TEL lines.
        assertEquals("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Ann;;;;\r\nFN:Ann\r\nTEL:111\r\nTEL:222\r\nEND:VCARD\r\n",
                new String(Files.readAllBytes(backup.toPath())));

        second.findViewById(R.id.btn_restore).performClick();
        AlertDialog files = ShadowAlertDialog.getLatestAlertDialog();
        // Restore now offers an AlertDialog listing the folder's files, with mine.vcf first.
        assertEquals("mine.vcf", shadowOf(files).getItems()[0].toString());
        shadowOf(files).clickOnItem(0);
        Intent view = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/x-vcard", view.getType());
        assertEquals(backup.getAbsolutePath(), view.getData().getPath());

        backup.delete();
        backupDir().delete();
        // A plain file takes the folder's name, so the next save with the suggested name fails and
        // shows the error toast.
        backupDir().createNewFile();
        second.findViewById(R.id.btn_backup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals("Error in Saving File", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesAContactHoldingTheNumberOnceWriteIsGranted() {
        grant(Manifest.permission.READ_CONTACTS);
        addContact("Ann", "vnd.sec.contact.phone", "111");
        addContact("Bob", "vnd.sec.contact.phone", "111");
        SecondActivity second = open(0);
        ListView list = second.findViewById(R.id.list_contacts);
        // READ_CONTACTS is revoked after the list is built, so NameActivity has to request it
        // itself.
        shadowOf(application).denyPermissions(Manifest.permission.READ_CONTACTS);
        NameActivity nameScreen = names(second, list);
        ListView names = nameScreen.findViewById(R.id.list_names);
        // An empty result is expected to leave the screen open and waiting.
        nameScreen.onRequestPermissionsResult(100, new String[0], new int[0]);
        grant(Manifest.permission.READ_CONTACTS);
        // Answers with the request code that NameActivity actually used.
        nameScreen.onRequestPermissionsResult(shadowOf(nameScreen).getLastRequestedPermission().requestCode,
                new String[] { Manifest.permission.READ_CONTACTS }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertFalse(nameScreen.isFinishing());
        assertEquals(2, names.getAdapter().getCount());
        View first = names.getAdapter().getView(0, null, names);
        // Each name row shows the name and then its account type, as Name(Type:type).
        assertEquals("Ann(Type:vnd.sec.contact.phone)", ((TextView) first.findViewById(R.id.txt_name)).getText().toString());

        // Delete needs WRITE_CONTACTS; until it is granted both contacts remain.
        first.findViewById(R.id.btn_delete).performClick();
        assertEquals(Manifest.permission.WRITE_CONTACTS,
                shadowOf(nameScreen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("Ann,Bob", rows(Contacts.CONTENT_URI, Contacts.DISPLAY_NAME));
        grant(Manifest.permission.WRITE_CONTACTS);
        nameScreen.onRequestPermissionsResult(100, new String[] { Manifest.permission.WRITE_CONTACTS },
                new int[] { PackageManager.PERMISSION_GRANTED });

        // After the grant the pending delete runs: Ann is gone and the screen finishes.
        assertEquals("Bob", rows(Contacts.CONTENT_URI, Contacts.DISPLAY_NAME));
        assertTrue(nameScreen.isFinishing());
    }

    @Test
    public void listsAndDeletesSimDuplicates() {
        // Both permissions are granted up front, so the SIM delete runs without a prompt.
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        addSim("Eve", "999");
        addSim("Fay", "888");
        addSim("Gus", "999");
        addSim("Hal", "999");
        SecondActivity second = open(2);
        ListView list = second.findViewById(R.id.list_contacts);
        assertEquals(1, list.getAdapter().getCount());
        // 999 is held by Eve, Gus and Hal, giving count 3; Fay's 888 is alone.
        assertEquals("999 x3", row(list, 0));

        NameActivity nameScreen = names(second, list);
        ListView names = nameScreen.findViewById(R.id.list_names);
        // Row 1 is Gus, as the remaining Eve,Fay,Hal confirms.
        names.getAdapter().getView(1, null, names).findViewById(R.id.btn_delete).performClick();

        assertEquals("Eve,Fay,Hal", rows(SIM, "name"));
        // The list drops the deleted row, leaving 2, and the screen stays open.
        assertEquals(2, names.getAdapter().getCount());
        assertFalse(nameScreen.isFinishing());
    }
}
