/*
 * Lets the user pick an option by writing 0, 1 or 2 into the static
 * MainActivity.accountTypePosition and then closing the screen. onCreate loads an interstitial ad
 * and a banner with one shared request before findViews sets the fonts and click listeners and
 * highlights the current value. Every exit, whether the back arrow, the back key or an option,
 * finishes the activity and shows the interstitial if it has loaded by then.
 */
package bailey.contactsoptimizer;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SelectAccount extends Activity implements OnClickListener{

	private LinearLayout linear_select_google,linear_select_phone,linear_select_all;
	
	private TextView txt_google,txt_phone,txt_all,txt_header;
    

    private ImageView img_back_change;
    
    /**
     * Loaded once in onCreate; every exit only checks isLoaded and never waits for the ad.
     */
    private InterstitialAd iad;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_account);

		iad = new InterstitialAd(this);	

		iad.setAdUnitId(getString(R.string.adentry));

		AdRequest adRequest = new AdRequest.Builder().build();

		iad.loadAd(adRequest);

		AdView adView = (AdView)findViewById(R.id.adView);

		
		// The same request object is reused for the banner.
		adView.loadAd(adRequest);

		
		findViews();
	}

	private void findViews() {
		
		img_back_change=(ImageView)findViewById(R.id.img_back_change);
		
		img_back_change.setOnClickListener(this);

		txt_header=(TextView)findViewById(R.id.txt_header);
		
		// The header uses the bold font file and the three option labels use the regular one, all
		// loaded from assets.
		Typeface header_typeface=Typeface.createFromAsset(getAssets(), "LATO-BOL.TTF");
		
		txt_header.setTypeface(header_typeface);
		
		Typeface typeface=Typeface.createFromAsset(getAssets(), "LATO-REG.TTF");
		
		txt_google=(TextView)findViewById(R.id.txt_google);
		
		txt_google.setTypeface(typeface);
		
		txt_phone=(TextView)findViewById(R.id.txt_phone);
		
		txt_phone.setTypeface(typeface);
		
		txt_all=(TextView)findViewById(R.id.txt_all);

		txt_all.setTypeface(typeface);
		
		
		linear_select_google=(LinearLayout)findViewById(R.id.linear_select_google);
		
		linear_select_google.setOnClickListener(this);
		
		linear_select_phone=(LinearLayout)findViewById(R.id.linear_select_phone);
		
		linear_select_phone.setOnClickListener(this);
		
		linear_select_all=(LinearLayout)findViewById(R.id.linear_select_all);
		
		linear_select_all.setOnClickListener(this);

		// Exactly one option gets the selected background for the values 0 to 2; any other value
		// leaves all three backgrounds as the layout sets them.
		if(MainActivity.accountTypePosition==0)
		{
			linear_select_google.setBackgroundResource(R.drawable.selected);

			linear_select_phone.setBackgroundResource(R.drawable.list_options_change);

			linear_select_all.setBackgroundResource(R.drawable.list_options_change);
		}
		else if(MainActivity.accountTypePosition==1)
		{
			linear_select_phone.setBackgroundResource(R.drawable.selected);

			linear_select_google.setBackgroundResource(R.drawable.list_options_change);

			linear_select_all.setBackgroundResource(R.drawable.list_options_change);
		}
		else if(MainActivity.accountTypePosition==2)
		{
			linear_select_all.setBackgroundResource(R.drawable.selected);

			linear_select_google.setBackgroundResource(R.drawable.list_options_change);

			linear_select_phone.setBackgroundResource(R.drawable.list_options_change);
		}

		
	}
	
	 @Override
     public void onBackPressed() {

             // super finishes the activity first, and the interstitial is shown only if it has
             // already loaded.
             super.onBackPressed();

              if (iad.isLoaded()) {
                      iad.show();
              }
     }


	@Override
	public void onClick(View v) {

		switch(v.getId())
		{
		case R.id.img_back_change:

			finish();

			if (iad.isLoaded()) {
				iad.show();
			}

			break;
		case R.id.linear_select_google:

			// The choice is written to the static field before finish, so it takes effect with no
			// result intent.
			MainActivity.accountTypePosition = 0;
			finish();

			if (iad.isLoaded()) {
				iad.show();
			}
			break;

		case R.id.linear_select_phone:

			MainActivity.accountTypePosition = 1;
			finish();

			if (iad.isLoaded()) {
				iad.show();
			}
			break;

		case R.id.linear_select_all:

			MainActivity.accountTypePosition = 2;
			finish();

			if (iad.isLoaded()) {
				iad.show();
			}
			break;

		}

	}

}
