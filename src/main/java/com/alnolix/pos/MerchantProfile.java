/*
 * Edits the merchant's receipt profile: a memo e-mail and two social-link entries. onCreate fills
 * the three fields from PrefsStore, using an empty string when a key is absent. saveProfile
 * gathers them into a ReceiptData, passes it to the terminal client and writes the same values
 * back under the same keys. closeProfile leaves without saving.
 */
package com.alnolix.pos;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alnolix.export.PCLIAE87;

import unnamed.PrefsStore;
import unnamed.ReceiptData;

public class MerchantProfile extends AbsMPOSActivity {
    public SharedPreferences preferences;
    public EditText memoMailField;
    public EditText twitterField;
    public EditText facebookField;

    /**
     * Both click methods have the public void (View) form that Android requires for onClick
     * handlers named in a layout.
     */
    public void closeProfile(View v) {
        finish();
    }

    @Override
    public void onTerminalAttached(PCLIAE87 client) {
        super.onTerminalAttached(client);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipt_memo_form);

        // PrefsStore is used through the SharedPreferences interface, so reads and writes go
        // through getString and edit.
        preferences = new PrefsStore(this);

        memoMailField = ((EditText) findViewById(R.id.field_memo_mail));
        memoMailField.setText(preferences.getString("KEY_MEMO_MAIL", ""));
        facebookField = ((EditText) findViewById(R.id.field_facebook));
        facebookField.setText(preferences.getString("KEY_FACEBOOK", ""));
        twitterField = ((EditText) findViewById(R.id.field_twitter));
        twitterField.setText(preferences.getString("KEY_TWITTER", ""));
    }

    public void saveProfile(View v) {
        ReceiptData profile = new ReceiptData();
        profile.facebook = facebookField.getText().toString();
        profile.twitter = twitterField.getText().toString();
        profile.memo = memoMailField.getText().toString();
        // The profile goes to setSocialLinks together with the merchant's partita IVA and user2 before the local save.
        terminal.setSocialLinks(terminal.getMerchantInfo().partitaIva,
                terminal.getMerchantInfo().user2,
                profile);
        // commit writes synchronously before finish closes the screen, so the next time the screen
        // opens it shows the new values.
        preferences.edit()
                .putString("KEY_FACEBOOK", profile.facebook)
                .putString("KEY_TWITTER", profile.twitter)
                .putString("KEY_MEMO_MAIL", profile.memo)
                .commit();

        finish();
    }
}
