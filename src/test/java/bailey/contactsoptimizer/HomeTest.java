/*
 * Checks the home screen as the launcher starts it, and the account choice made through
 * SelectAccount. MainActivity is the launch target; it starts with the account label hidden and
 * creates the backup folder. SelectAccount highlights the stored choice, stores a new choice on a
 * tap and finishes. The choice travels through the static accountTypePosition, so the test pauses
 * and resumes the home screen before reading the label.
 */
package bailey.contactsoptimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTest {

    @Test
    public void startShowsRowsAndMakesBackupFolder() {
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The package's launch intent resolves to MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals("Duplicate Names", ((TextView) home.findViewById(R.id.txt_duplicate_name)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.linear_setting).getVisibility());
        // With no account chosen (-1 from startPhone), the account label stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.txt_account_name).getVisibility());
        // Setting up the activity is enough to create ContactBackup under external storage.
        assertTrue(backupDir().isDirectory());
    }

    @Test
    public void selectAccountSetsTypeAndReturnsHome() {
        ActivityController<MainActivity> homeController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = homeController.get();
        home.findViewById(R.id.linear_select_account).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectAccount.class.getName(), started.getComponent().getClassName());

        // Set before SelectAccount is created, so it highlights the google row for 0 and leaves
        // the phone row plain.
        MainActivity.accountTypePosition = 0;
        SelectAccount select = Robolectric.buildActivity(SelectAccount.class, started).setup().get();
        assertEquals(R.drawable.selected,
                shadowOf(select.findViewById(R.id.linear_select_google).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.list_options_change,
                shadowOf(select.findViewById(R.id.linear_select_phone).getBackground()).getCreatedFromResId());
        // Tapping phone stores 1, which the home screen then shows as "Phone", and finishes the
        // screen.
        select.findViewById(R.id.linear_select_phone).performClick();
        assertTrue(select.isFinishing());

        // Pause and resume make the home screen read the static choice again.
        homeController.pause().resume();
        TextView accountName = home.findViewById(R.id.txt_account_name);
        assertEquals(View.VISIBLE, accountName.getVisibility());
        assertEquals("Phone", accountName.getText().toString());

        SelectAccount back = Robolectric.buildActivity(SelectAccount.class, started).setup().get();
        // Backing out finishes the screen and leaves the stored value at 1.
        back.findViewById(R.id.img_back_change).performClick();
        assertTrue(back.isFinishing());
        assertEquals(1, MainActivity.accountTypePosition);
    }
}
