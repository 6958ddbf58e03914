/*
 * Covers the duplicate search that the home screen starts. search sets the static account choice,
 * taps a home row and returns the intent that was started, or null. scan builds DuplicateContact
 * from that intent and idles so the scan's results reach the list. The fixtures show that position
 * 1 looks only at "vnd.sec.contact.phone" contacts while position 2 takes every account. The tests
 * check the permission request made before a scan, the unselected and empty cases, stopping and
 * resuming the scan, and deleting the ticked rows.
 */
package bailey.contactsoptimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class DuplicateContactTest extends AppTest {

    private MainActivity home;

    /** Chooses the account type on the home screen and taps a duplicate row. */
    private Intent search(int accountTypePosition, int row) {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set after setup and before the click, because the click is what reads the static choice.
        MainActivity.accountTypePosition = accountTypePosition;
        home.findViewById(row).performClick();
        // Null when the home screen started nothing, as happens with no account chosen.
        return shadowOf(home).getNextStartedActivity();
    }

    private DuplicateContact scan(Intent intent) {
        DuplicateContact screen = Robolectric.buildActivity(DuplicateContact.class, intent).setup().get();
        idle();
        return screen;
    }

    private static String row(DuplicateContact screen, int position) {
        // Builds a fresh row with no convertView, so its text shows the adapter's data at the
        // moment of the call.
        View row = ((ListView) screen.findViewById(R.id.list_contacts)).getAdapter().getView(position, null, null);
        return ((TextView) row.findViewById(R.id.txt_contact_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.txt_contact_number)).getText();
    }

    private static int image(View view) {
        // Returns the resource id the drawable was loaded from, so it can be compared with
        // R.drawable constants.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void findsDuplicateNamesOfTheChosenAccountAfterTheGrant() {
        addContact("Ann", "vnd.sec.contact.phone", "111");
        addContact("Ann", "vnd.sec.contact.phone", "222");
        // The same name under com.google is left out with position 1, so only Ann 111 and Ann 222
        // are expected.
        addContact("Ann", "com.google", "333");
        addContact("Bob", "vnd.sec.contact.phone", "444");

        search(1, R.id.linear_duplicate_names);
        // Without READ_CONTACTS the tap asks for it first instead of starting the scan.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        grant(Manifest.permission.READ_CONTACTS);
        home.onRequestPermissionsResult(100, new String[] { Manifest.permission.READ_CONTACTS },
                new int[] { PackageManager.PERMISSION_GRANTED });
        // The scan screen is started only once the grant result reaches the home screen.
        DuplicateContact screen = scan(shadowOf(home).getNextStartedActivity());

        assertEquals("100%", ((TextView) screen.findViewById(R.id.txt_progress)).getText().toString());
        assertEquals(2, ((ListView) screen.findViewById(R.id.list_contacts)).getAdapter().getCount());
        assertEquals("Ann 111", row(screen, 0));
        assertEquals("Ann 222", row(screen, 1));
    }

    @Test
    public void findsDuplicateNumbersOfAllAccounts() {
        grant(Manifest.permission.READ_CONTACTS);
        addContact("Ann", "com.google", "555-0100");
        // 555-0100 and 5550100 are treated as the same number, while Cid's 777 has no partner and
        // is not listed.
        addContact("Bob", "vnd.sec.contact.phone", "5550100");
        addContact("Cid", "vnd.sec.contact.phone", "777");

        // Position 2 includes both the com.google and the vnd.sec.contact.phone contacts.
        DuplicateContact screen = scan(search(2, R.id.linear_duplicate_number));

        assertEquals(2, ((ListView) screen.findViewById(R.id.list_contacts)).getAdapter().getCount());
        assertEquals("Ann 555-0100", row(screen, 0));
        assertEquals("Bob 5550100", row(screen, 1));
    }

    @Test
    public void searchNeedsAnAccountTypeAndToastsWhenNothingIsDuplicated() {
        grant(Manifest.permission.READ_CONTACTS);
        addContact("Ann", "vnd.sec.contact.phone", "111");
        addContact("Bob", "vnd.sec.contact.phone", "222");

        // With -1 the tap only shows a toast and starts no screen.
        assertNull(search(-1, R.id.linear_duplicate_number));
        assertEquals("Select Account Type", ShadowToast.getTextOfLatestToast());

        DuplicateContact screen = scan(search(1, R.id.linear_duplicate_names));
        assertEquals("No Duplicate Contact Found", ShadowToast.getTextOfLatestToast());
        // Ann and Bob share no name, so the list stays empty and a toast says so.
        assertEquals(0, ((ListView) screen.findViewById(R.id.list_contacts)).getAdapter().getCount());
    }

    @Test
    public void stopsAndResumesTheScan() {
        grant(Manifest.permission.READ_CONTACTS);
        addContact("Ann", "vnd.sec.contact.phone", "111");
        addContact("Ann", "vnd.sec.contact.phone", "222");
        List<Runnable> background = new ArrayList<Runnable>();
        // Background jobs are queued instead of run, so the test decides when each one executes
        // relative to the stop and resume taps.
        ShadowPausedAsyncTask.overrideExecutor(background::add);

        DuplicateContact screen = scan(search(1, R.id.linear_duplicate_names));
        View stopResume = screen.findViewById(R.id.img_stop_searching);
        stopResume.performClick();
        assertEquals(R.drawable.btn_resume_change, image(stopResume));
        // Runs the job queued before the stop; the list is expected to stay empty after idle.
        background.remove(0).run();
        idle();
        assertEquals(0, ((ListView) screen.findViewById(R.id.list_contacts)).getAdapter().getCount());

        // Resuming queues a new job, which the next remove(0) runs, reaching 100% with both Ann
        // rows.
        stopResume.performClick();
        assertEquals(R.drawable.btn_stop_change, image(stopResume));
        background.remove(0).run();
        idle();
        assertEquals("100%", ((TextView) screen.findViewById(R.id.txt_progress)).getText().toString());
        assertEquals(2, ((ListView) screen.findViewById(R.id.list_contacts)).getAdapter().getCount());
    }

    @Test
    public void deletesTheTickedDuplicates() {
        grant(Manifest.permission.READ_CONTACTS);
        addContact("Ann", "vnd.sec.contact.phone", "111");
        // Ann and Bob share 111; Cid holds a number alone and must survive the delete.
        addContact("Bob", "vnd.sec.contact.phone", "111");
        addContact("Cid", "vnd.sec.contact.phone", "222");
        DuplicateContact screen = scan(search(1, R.id.linear_duplicate_number));
        ListView list = screen.findViewById(R.id.list_contacts);
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        // Only the second row of the pair starts ticked: tapping it leaves nothing ticked, as the
        // toast below shows.
        assertEquals(R.drawable.check, image(second.findViewById(R.id.img_select_contact)));

        second.performClick();
        list.getAdapter().getView(1, null, list);
        screen.findViewById(R.id.img_remove_selected).performClick();
        assertEquals("Select Contact To Delete", ShadowToast.getTextOfLatestToast());

        first.performClick();
        // Passing first as convertView rebinds that same view, which now shows the tick.
        assertEquals(R.drawable.check, image(list.getAdapter().getView(0, first, list).findViewById(R.id.img_select_contact)));
        screen.findViewById(R.id.img_remove_selected).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog counts the ticked rows, here 1, Ann.
        assertEquals("Are you sure you want to delete 1 Contacts?",
                ((TextView) dialog.findViewById(R.id.txt_no_of_contact)).getText().toString());
        dialog.findViewById(R.id.btn_save).performClick();
        idle();

        assertTrue(screen.isFinishing());
        // Ann's phone row is gone, and Bob and Cid remain in insertion order.
        assertEquals("Bob,Cid", rows(Phone.CONTENT_URI, Phone.DISPLAY_NAME));
    }
}
