/*
 * Signs a user in or creates an account from the email and password fields, then opens
 * MainActivity and finishes. Both buttons show the loading dialog and share one listener, which
 * dismisses the dialog on either outcome. Registering first runs VerifyManager.verify and passes
 * its response string to Account.register. A failed verify dismisses the dialog and shows a
 * generic error instead.
 */
package com.bralelio.code.two.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brilevel.loadingdialog.LoadingDialog;
import com.bralelio.code.two.R;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.Account;
import com.bralelio.code.two.managers.VerifyManager;

/**
 * Logs in with an email and a password, or registers them as a new account; either way it then
 * opens the main screen.
 */
public class LoginActivity extends AppCompatActivity {

    private Account account;
    private LoadingDialog loadingDialog;

    private EditText email, password;
    private Button login, register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextContainer.context = getApplicationContext();
        ContextContainer.activity = this;
        // Unlike some other screens, this one also stores its fragment manager in
        // ContextContainer.
        ContextContainer.fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_login);
        account = new Account(this);
        loadingDialog = new LoadingDialog(this, LoadingDialog.STYLE_DEFAULT);
        findViews();
        init();
    }

    void findViews() {
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        login = findViewById(R.id.login);
        register = findViewById(R.id.register);
    }

    void init() {
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                // The email is trimmed but the password is not, so "pw " and "pw" are sent as
                // different passwords.
                account.login(email.getText().toString().trim(), password.getText().toString(), listener);
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                new VerifyManager(LoginActivity.this).verify(new VerifyManager.Verify() {
                    @Override
                    public void onSuccess(String response) {
                        // The fields are read when verification succeeds, not at the click, so
                        // edits made while verifying are what gets registered.
                        account.register(email.getText().toString().trim(), password.getText().toString(), response, listener);
                    }

                    @Override
                    public void onError(Exception e) {
                        loadingDialog.dismiss();
                        Toast.makeText(LoginActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * This field is declared after init(), but it is initialised when the activity object is
     * constructed, so it is already non-null when init() passes it to the button handlers.
     */
    private final Interfaces.onAuthCompleted listener = new Interfaces.onAuthCompleted() {
        @Override
        public void onSuccess() {
            loadingDialog.dismiss();
            Intent intent = new Intent();
            // finish() right after startActivity takes this screen off the back stack, so Back
            // from the main screen does not return to login.
            intent.setClass(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onError(double code, String message) {
            loadingDialog.dismiss();
            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    };
}
