/*
 * Settings screen, shown full-screen with no title bar, where each option is a TextView with its
 * own click listener. Logout first asks for confirmation in a dialog, then clears the saved login
 * state and opens the login screen. Clear cache empties the image loader's caches and shows a
 * toast.
 */
package com.pritatia.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatia.R;
import com.pritatia.intro.LoginScreen;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bralavia.util.config.SaveSharedPreference;

/**
 * Displays items where your can change app configurations
 * 
 * */

public class SettingsActivity extends AppCompatActivity {

	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_settings);
		mContext = this;

		/* General Settings */
		final TextView general = (TextView) findViewById(R.id.setting_general);
		general.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// TODO general

			}
		});

		/* Preference Settings */
		final TextView pref = (TextView) findViewById(R.id.setting_preference);
		pref.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// TODO preference

			}
		});

		final TextView logout = (TextView) findViewById(R.id.setting_logout);
		logout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// One listener serves both dialog buttons: only the positive button logs out, and
				// the negative button just lets the dialog close.
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:

							logout();
							break;

						case DialogInterface.BUTTON_NEGATIVE:

							break;
						}
					}
				};

				// Inside the listener, this refers to the anonymous class, so the activity is
				// passed through mContext instead.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mContext);
				builder.setMessage("Are you sure to logout?")
						.setPositiveButton("Yes", dialogClickListener)
						.setNegativeButton("No", dialogClickListener).show();

			}
		});
		

		final TextView clearCache = (TextView) findViewById(R.id.setting_clearcache);
		clearCache.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				clearCache();
				
			}
		});

	}

	private void logout() {
		// Both the logged-in flag and the stored email are cleared, so the saved preferences no
		// longer mark the user as signed in.
		SaveSharedPreference.setUserLoggedInStatus(mContext, false);
		SaveSharedPreference.clearLoggedInEmailAddress(mContext);
		// finish() does not stop this method, so the login screen still starts, and Back from it
		// will not return here.
		finish();

		Intent newIntent = new Intent();
		newIntent
		.setClass(mContext, LoginScreen.class);
		startActivity(newIntent);
		
	}
	
	
	private void clearCache(){
		
		// Clearing both the disk and memory caches forces images to be loaded again.
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
		

		CharSequence text = "Cache cleared..";
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(mContext, text, duration);
		toast.show();
	}

}
