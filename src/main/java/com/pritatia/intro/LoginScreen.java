package com.pritatia.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.bralavia.util.config.SaveSharedPreference;
import com.pritatia.R;
import com.pritatia.main.MainActivity;

/**
 * The launcher. A plain stand-in for the sign-in service, which can't be had here: any email
 * logs in. The logged-in status and the email are kept by SaveSharedPreference, so a logged-in
 * user goes straight on to MainActivity.
 */
public class LoginScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SaveSharedPreference.getUserLoggedInStatus(this)) {
            openMain();
            return;
        }
        setContentView(R.layout.login_screen);
        final EditText email = (EditText) findViewById(R.id.login_email);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveSharedPreference.setUserLoggedInStatus(LoginScreen.this, true);
                SaveSharedPreference.setLoggedInEmailAddress(LoginScreen.this, email.getText().toString());
                openMain();
            }
        });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
