/*
 * Main screen: its rows lead to choosing an account type, finding duplicate contacts by name or by
 * number, backing up, restoring and settings, and some of these actions show an interstitial ad
 * once it has loaded. The backup path runs takeBackup, then a permission request with code 101 if
 * needed, then getVCF, whose file-name dialog starts BackUpCotact. That task calls saveFile on a
 * worker thread, which appends each contact's vCard to a file in the directory read in onResume.
 * The duplicate search requires a chosen account type and READ_CONTACTS (request code 100), then
 * opens DuplicateContact with the search mode and account position.
 */
package bailey.contactsoptimizer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

public class MainActivity extends Activity implements View.OnClickListener {


    private TextView txt_header,txt_select_account,txt_account_name,txt_duplicate_name,txt_duplicate_number,txt_backup,txt_restore;
    private LinearLayout linear_select_account,linear_setting,linear_duplicate_names,linear_duplicate_number,linear_backup,linear_restore,linear_restore1,linear_backup1;
    /**
     * -1 means no account type is chosen; otherwise it indexes accountTypes. Being static, it is
     * shared by every instance and outlives this activity.
     */
    public static int accountTypePosition=-1;
    /**
     * Set by the two duplicate buttons before the permission check, so the choice is still in
     * place when the permission result opens the search.
     */
    boolean searchUsingName;

    private String[] accountTypes = { "Google", "Phone", "All" };

    private SharedPreferences sharedPreferences;
    private static final String SHARED_PREFERENCE_FILE_NAME="DuplicateContacts";

    String vfile="Contacts";
    /**
     * Starts as a timestamped default in getVCF, is replaced by the name confirmed in the dialog,
     * and is read by saveFile on the worker thread.
     */
    private String fileName;
    ArrayList<String> contactBackupFiles=new ArrayList<String>(); // Arraylist to store the contacts backup files.
    /**
     * Null until onResume reads it, so saveFile depends on onResume having run first.
     */
    private String CONTACTS_BASE_DIR_STRING = null;

    private InterstitialAd iad;

    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Loaded once here; every show call first checks isLoaded, so an action taken before
        // loading finishes simply skips the ad.
        iad=new InterstitialAd(this);
        iad.setAdUnitId(getString(R.string.adentry));
        AdRequest adRequest = new AdRequest.Builder().build();
        iad.loadAd(adRequest);


        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(adRequest);

        sharedPreferences=getApplicationContext().getSharedPreferences(SHARED_PREFERENCE_FILE_NAME,MODE_PRIVATE);

        // The dialog is created here, but its rows can only be found after setContentView gives it
        // a layout.
        dialog=new Dialog(this);
        findViews();

        dialog.setContentView(R.layout.backup_layout);

        linear_backup1=(LinearLayout)dialog.findViewById(R.id.linear_backup1);
        linear_backup1.setOnClickListener(this);

        linear_restore1=(LinearLayout)dialog.findViewById(R.id.linear_restore1);
        linear_restore1.setOnClickListener(this);

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Read on every resume, so a changed "directory" preference applies on returning to this
        // screen; the default is the external storage root plus "/ContactBackup".
        CONTACTS_BASE_DIR_STRING=sharedPreferences.getString("directory",Environment.getExternalStorageDirectory() + "/ContactBackup");

        if(accountTypePosition!=-1){
            txt_account_name.setVisibility(View.VISIBLE);
            txt_account_name.setText(accountTypes[accountTypePosition]);
        }
        else {
            txt_account_name.setVisibility(View.GONE);
        }


        File BaseDirFile = new File(CONTACTS_BASE_DIR_STRING);
        // Creates any missing parent folders too; the result is ignored, so an existing or
        // uncreatable directory is not reported here.
        BaseDirFile.mkdirs();
    }

    private void findViews()
    {
        txt_header=(TextView)findViewById(R.id.txt_header);
        // The header uses the bold font, the action labels the regular font and the account name
        // the light font.
        Typeface typeface=Typeface.createFromAsset(getAssets(),"LATO-BOL.TTF");
        txt_header.setTypeface(typeface);

        Typeface TextTypeFace= Typeface.createFromAsset(getAssets(),"LATO-REG.TTF");
        txt_select_account=(TextView)findViewById(R.id.txt_select_account);
        txt_select_account.setTypeface(TextTypeFace);

        txt_duplicate_name=(TextView)findViewById(R.id.txt_duplicate_name);
        txt_duplicate_name.setTypeface(TextTypeFace);

        txt_duplicate_number=(TextView)findViewById(R.id.txt_duplicate_number);
        txt_duplicate_number.setTypeface(TextTypeFace);

        txt_backup=(TextView)findViewById(R.id.txt_backup);
        txt_backup.setTypeface(TextTypeFace);

        txt_restore=(TextView)findViewById(R.id.txt_restore);
        txt_restore.setTypeface(TextTypeFace);

        txt_account_name=(TextView)findViewById(R.id.txt_account_name);
        txt_account_name.setTypeface(Typeface.createFromAsset(getAssets(),"Lato-Light.ttf"));

        linear_select_account=(LinearLayout)findViewById(R.id.linear_select_account);
        linear_select_account.setOnClickListener(this);

        linear_duplicate_names=(LinearLayout)findViewById(R.id.linear_duplicate_names);
        linear_duplicate_names.setOnClickListener(this);

        linear_duplicate_number=(LinearLayout)findViewById(R.id.linear_duplicate_number);
        linear_duplicate_number.setOnClickListener(this);

        linear_backup=(LinearLayout)findViewById(R.id.linear_backup);
        linear_backup.setOnClickListener(this);

        linear_restore=(LinearLayout)findViewById(R.id.linear_restore);
        linear_restore.setOnClickListener(this);

        linear_setting=(LinearLayout)findViewById(R.id.linear_setting);
        linear_setting.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.linear_select_account:

                // The navigation happens whether or not the ad is ready; the ad is only added on
                // top when loaded.
                startActivity(new Intent(MainActivity.this,SelectAccount.class));
                if(iad.isLoaded())
                    iad.show();
                break;

            case R.id.linear_duplicate_names:

                // Name search and number search share the same checks and differ only in this
                // flag.
                searchUsingName=true;
                if(validateAccountPosition())
                {
                    checkContactPermission();
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"Select Account Type",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.linear_duplicate_number:

                searchUsingName=false;
                if(validateAccountPosition())
                {
                    checkContactPermission();
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"Select Account Type",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.linear_backup:

                takeBackup();
                if(iad.isLoaded())
                    iad.show();
                break;

            case R.id.linear_restore:

                startActivity(new Intent(MainActivity.this,RestoreActivity.class));
                if(iad.isLoaded())
                    iad.show();
                break;

            case R.id.linear_setting:

                startActivity(new Intent(MainActivity.this,SettingActivity.class));
                if(iad.isLoaded())
                    iad.show();
                break;

            // The backup and restore rows inside the dialog close it first and then act exactly
            // like the main screen's rows.
            case R.id.linear_backup1:
                dialog.dismiss();
                takeBackup();
                if(iad.isLoaded())
                    iad.show();
                break;

            case R.id.linear_restore1:
                dialog.dismiss();
                startActivity(new Intent(MainActivity.this,RestoreActivity.class));
                if(iad.isLoaded())
                    iad.show();
                break;
        }
    }


    /**
     * From API 23 both READ_CONTACTS and WRITE_EXTERNAL_STORAGE must be granted at runtime;
     * otherwise they are requested with code 101, and onRequestPermissionsResult calls getVCF only
     * if both are granted. Earlier versions grant them at install.
     */
    public void takeBackup(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)) {

                getVCF();

            }

            else {
                Log.d("Requesting Permissions", "yes");
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }
        }

        else{
            getVCF();
        }
    }

    public void getVCF(){
        try {

            Calendar calendar=Calendar.getInstance();

            // Builds the default name from unpadded fields, with HOUR on the 12-hour clock and the
            // month shifted from 0-based to 1-based. For example, hour 3, minute 7 and second 9
            // give "Contacts_3_7_9_" followed by day, month and year, then ".vcf".
            fileName=vfile+"_"+calendar.get(Calendar.HOUR)+"_"+calendar.get(Calendar.MINUTE)+"_"+calendar.get(Calendar.SECOND)+"_"+
                    calendar.get(Calendar.DAY_OF_MONTH)+"_"+(calendar.get(Calendar.MONTH)+1)+"_"+calendar.get(Calendar.YEAR)+".vcf";
            final Dialog dialog = new Dialog(MainActivity.this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            DisplayMetrics metrics=getResources().getDisplayMetrics();
            final int width=metrics.widthPixels;

            dialog.setContentView(R.layout.file_name_layout);

            Typeface TypeFace=Typeface.createFromAsset(getAssets(),"LATO-BOL.TTF");

            TextView txt_file_name=(TextView)dialog.findViewById(R.id.txt_file_name);
            txt_file_name.setTypeface(TypeFace);

            // The dialog is sized to six sevenths of the screen width in integer pixels; for
            // example, 1080 px gives 6480 / 7 = 925.
            dialog.getWindow().setLayout(6 * width / 7,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            final EditText edt_file_name=(EditText)dialog.findViewById(R.id.edt_file_name);
            edt_file_name.setTypeface(TypeFace);

            Button btn_save=(Button)dialog.findViewById(R.id.btn_save);
            Button btn_cancel=(Button)dialog.findViewById(R.id.btn_cancel);


            btn_save.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View view) {

                    // This local name shadows the field. Empty input and exactly ".vcf" are
                    // rejected; anything else is stored, with ".vcf" appended if missing. For
                    // example, "backup" becomes "backup.vcf", while "a.vcf" stays as it is.
                    String fileName=edt_file_name.getText().toString();
                    if(fileName==null||fileName.isEmpty())
                    {
                        Toast.makeText(getApplicationContext(),"Enter Name to Save File",Toast.LENGTH_SHORT).show();
                    }else if(fileName.equals(".vcf"))
                    {
                        Toast.makeText(getApplicationContext(),"File Name is not valid",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        MainActivity.this.fileName=fileName;
                        if(!fileName.endsWith(".vcf"))
                            MainActivity.this.fileName+=".vcf";

                        // The field must be assigned before the task starts, because saveFile
                        // reads it on the worker thread.
                        new BackUpCotact().execute();
                        dialog.dismiss();
                    }
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            edt_file_name.setText(fileName);
            // Selects everything before the first '.'; the default name has only the dot of
            // ".vcf", so typing replaces the name but keeps the extension.
            edt_file_name.setSelection(0,fileName.indexOf('.'));
            edt_file_name.requestFocus();

            // Asks for the soft keyboard to appear with the dialog so the selected name can be
            // edited at once.
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Runs on BackUpCotact's worker thread. It creates the file if absent, and if the file already
     * exists the vCards are appended after its current content. The name is added to
     * contactBackupFiles before any vCard is written. It returns true once every phone row has
     * been handled, even if there were none, and false on any exception; vCards written before a
     * failure stay in the file.
     */
    private boolean saveFile()
    {
        try{

            String toFile = CONTACTS_BASE_DIR_STRING + "/" + fileName;

            File f = new File(toFile);
            f.createNewFile();

            contactBackupFiles.add(fileName);


            // One vCard is fetched per contact through the LOOKUP_KEY of its first phone row. A
            // contact with several numbers is written once.
            Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null, null, null,
                    null);
            HashSet<String> lookupKeys = new HashSet<String>();
            try {
                // The cursor is moved by hand: it starts at the first row and advances exactly
                // once per iteration, so the loop runs getCount times. An empty result skips the
                // loop and leaves an empty file.
                phones.moveToFirst();

                // append the vCard of each phone entry to the backup file
                for (int i = 0; i < phones.getCount(); i++) {
                    @SuppressWarnings("deprecation")
                    String lookupKey = phones.getString(phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
                    // add returns false for a key already seen; the cursor must still advance
                    // before continue, or later iterations would keep reading the same row.
                    if (!lookupKeys.add(lookupKey)) {
                        phones.moveToNext();
                        continue;
                    }
                    Uri uri = Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, lookupKey);
                    // Opens the vCard the contacts provider builds for this lookup key, for
                    // reading.
                    AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(uri, "r");
                    FileInputStream fis = fd.createInputStream();
                    // The stream is read to its end, as the provider may not declare its length.
                    ByteArrayOutputStream vCardBytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    try {
                        for (int n; (n = fis.read(buf)) != -1; )
                            vCardBytes.write(buf, 0, n);
                    } finally {
                        fis.close();
                    }
                    // Decoded with the platform default charset and re-encoded with getBytes using
                    // the same default.
                    String VCard = vCardBytes.toString();

                    // The second argument opens the file in append mode, so each contact's vCard
                    // follows the previous one; the file is reopened once per contact.
                    FileOutputStream mFileOutputStream = new FileOutputStream(toFile,
                            true);
                    try {
                        mFileOutputStream.write(VCard.getBytes());
                        mFileOutputStream.flush();
                    } finally {
                        mFileOutputStream.close();
                    }

                    phones.moveToNext();

                    Log.d("Vcard", VCard);

                }
            } finally {
                phones.close();
            }
            return true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch(Exception e)
        {
           e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs saveFile off the UI thread behind a progress dialog that cannot be cancelled, then
     * tells whether the backup was saved.
     */
    class BackUpCotact extends AsyncTask<Void,Void,Boolean> {
        Dialog deleteDialog;
        private TextView txt_dialog_progress;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DisplayMetrics metrics=getResources().getDisplayMetrics();
            int width=metrics.widthPixels;
            if(deleteDialog!=null)
                deleteDialog.dismiss();
            deleteDialog = new Dialog(MainActivity.this);
            deleteDialog.getWindow().setLayout(6 * width / 7,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Dialog window features must be requested before setContentView, so this call has to
            // come first.
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deleteDialog.setContentView(R.layout.delete_dialog_layout);
            txt_dialog_progress = (TextView) deleteDialog.findViewById(R.id.txt_dialog_progress);
            txt_dialog_progress.setText("Please wait... ");
            // Back presses and outside taps cannot close it, so it stays until onPostExecute
            // dismisses it.
            deleteDialog.setCancelable(false);
            deleteDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return saveFile();
        }


        @Override
        protected void onPostExecute(Boolean saved) {
            // Runs on the UI thread after saveFile returns, so the dialog can be dismissed and the
            // toast shown here.
            super.onPostExecute(saved);

            deleteDialog.dismiss();
            Toast.makeText(getApplicationContext(),saved?"Contact Backup has been taken":"Error in Saving File",Toast.LENGTH_SHORT).show();

        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 101 is the backup request, whose two permissions come back in the order asked; both
        // must be granted, and the length check keeps index 1 in range. Denying either one does
        // nothing.
        if (requestCode == 101 && grantResults != null && grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            getVCF();
        }

        else if(requestCode == 100 && grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            openDuplicateContactActivity();
        }

    }

    private void openDuplicateContactActivity()
    {
        // The search mode goes through a static field on DuplicateContact, set before the activity
        // starts, while the account position travels as the "accountTypePosition" extra.
        DuplicateContact.searchUsingName=searchUsingName;
        Intent intent=new Intent(MainActivity.this,DuplicateContact.class);
        intent.putExtra("accountTypePosition",accountTypePosition);
        startActivity(intent);
    }


    private boolean validateAccountPosition()
    {
        // Only the -1 sentinel, or any other negative value, fails; there is no upper bound check
        // against accountTypes.
        return accountTypePosition>=0;
    }

    private void checkContactPermission()
    {
        // Before API 23, READ_CONTACTS is granted at install, so the search opens at once; from
        // API 23 a missing grant triggers request code 100, and the search waits for
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.d("Requesting Permissions", "yes");
                ActivityCompat.requestPermissions(this,new String[] { Manifest.permission.READ_CONTACTS },100);
            }
            else {
                openDuplicateContactActivity();
            }
        }
        else {
            openDuplicateContactActivity();
        }
    }

}
