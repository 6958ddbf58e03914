/*
 * Exercises restoring from backups. RestoreActivity lists the .vcf files in the backup folder,
 * opens a tapped file with a vCard view intent, shares one through a chooser, and browses any
 * folder with DirectoryChooserDialog. The folder picked in SettingActivity feeds both the restore
 * list and the folder that MainActivity creates at start. Read-storage permission is granted
 * before each test. The file helper makes the parent folders and an empty file.
 */
package bailey.contactsoptimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class RestoreTest extends AppTest {

    @Before
    public void grantStorage() {
        // Runs after AppTest's startPhone, so every test here starts with read access.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private RestoreActivity open() {
        return Robolectric.buildActivity(RestoreActivity.class).setup().get();
    }

    private static File file(File dir, String name) throws Exception {
        // Creates the whole folder chain, e.g. ContactBackup on first use; createNewFile leaves an
        // existing file as it is.
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        return file;
    }

    private static void assertViews(File file, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("text/x-vcard", intent.getType());
        // The data is a file URI built from the path.
        assertEquals(Uri.fromFile(file), intent.getData());
    }

    /** The chooser's rows, in order. */
    private static List<CharSequence> entries(AlertDialog chooser) {
        CharSequence[] entries = new CharSequence[chooser.getListView().getAdapter().getCount()];
        for (int i = 0; i < entries.length; i++)
            entries[i] = (CharSequence) chooser.getListView().getAdapter().getItem(i);
        return Arrays.asList(entries);
    }

    @Test
    public void listsBackupsAndOpensTheOneTapped() throws Exception {
        File first = file(backupDir(), "a.vcf");
        File gone = file(backupDir(), "b.vcf");
        // notes.txt lacks the .vcf ending, so only two rows are expected.
        file(backupDir(), "notes.txt");
        RestoreActivity restore = open();
        ListView list = restore.findViewById(R.id.list_files);
        assertEquals(2, list.getAdapter().getCount());
        // After idle the list has been laid out with one child per file.
        idle();
        assertTrue(list.getHeight() > 0);
        assertEquals(2, list.getChildCount());

        // The listing order is not fixed, so the position of a.vcf is looked up first.
        int position = ((String) list.getAdapter().getItem(0)).equals("a.vcf") ? 0 : 1;
        shadowOf(list).performItemClick(position);
        assertViews(first, shadowOf(restore).getNextStartedActivity());

        gone.delete();
        // b.vcf was deleted after the list was built; the tap then toasts and drops that row,
        // leaving 1.
        shadowOf(list).performItemClick(1 - position);
        assertEquals("BackUp File does not exists", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void toastsWhenThereIsNoBackup() {
        RestoreActivity restore = open();
        // With no backup files the screen toasts as soon as it starts.
        assertEquals("No Backup Files Found", ShadowToast.getTextOfLatestToast());
        // A result with empty arrays is expected to pass without throwing.
        restore.onRequestPermissionsResult(101, new String[0], new int[0]);
    }

    @Test
    public void sharesABackupFile() throws Exception {
        File backup = file(backupDir(), "a.vcf");
        RestoreActivity restore = open();
        ListView list = restore.findViewById(R.id.list_files);

        list.getAdapter().getView(0, null, list).findViewById(R.id.img_share).performClick();

        Intent chooser = shadowOf(restore).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent, whose stream extra points at the backup file.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(backup.getAbsolutePath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void opensAVcfFileChosenInAnyFolder() throws Exception {
        File elsewhere = new File(Environment.getExternalStorageDirectory(), "Download");
        File card = file(elsewhere, "card.vcf");
        // photo.jpg does not end with .vcf, so Download is expected to list only ".." and
        // card.vcf.
        file(elsewhere, "photo.jpg");
        RestoreActivity restore = open();

        restore.findViewById(R.id.btn_select_backup).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> entries = entries(chooser);
        // External storage has a parent folder, so the parent entry comes first.
        assertEquals("..", entries.get(0));
        shadowOf(chooser).clickOnItem(entries.indexOf("Download"));
        // Tapping a folder opens a new dialog for that folder, so the latest dialog is fetched
        // again.
        chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("..", "card.vcf"), entries(chooser));
        // Tapping a file hands its path on, and it opens like a listed backup.
        shadowOf(chooser).clickOnItem(1);

        assertViews(card, shadowOf(restore).getNextStartedActivity());
    }

    @Test
    public void settingsStoresTheChosenFolderForHomeAndRestore() throws Exception {
        File mine = new File(Environment.getExternalStorageDirectory(), "mine");
        File inMine = file(mine, "kept.vcf");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView path = settings.findViewById(R.id.txt_path);
        // Before any choice the path shows the default ContactBackup folder.
        assertEquals(backupDir().getAbsolutePath(), path.getText().toString());

        settings.findViewById(R.id.btn_select_path).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(entries(chooser).indexOf("mine"));
        chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Folder mode lists folders only, so kept.vcf is hidden.
        assertFalse(entries(chooser).contains("kept.vcf"));
        // OK hands the shown folder, mine, to the settings screen, which displays it after idle.
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(mine.getAbsolutePath(), path.getText().toString());

        ListView list = open().findViewById(R.id.list_files);
        // A new RestoreActivity lists the files of the stored folder.
        assertEquals("kept.vcf", list.getAdapter().getItem(0));
        inMine.delete();
        mine.delete();
        // With mine deleted, starting MainActivity is expected to create the stored folder again.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(mine.isDirectory());
    }
}
