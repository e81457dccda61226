/*
 * Final payment screen. Its amount line uses a timeout wording when the stored payment result code
 * is 20. The print button swaps the summary for the receipt text and reveals a save button. Saving
 * renders the receipt view into a timestamped JPEG under a TICKET folder on external storage. It
 * depends on shared AppPreferences state set by earlier screens (ticketText, mailSent, the payment
 * result code and the last amount). Leaving returns 20 or 0 to a PayActivity caller; any other
 * caller is sent to MainActivity with the activity stack cleared above it.
 */
package com.alnolix.pos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.AppLog;
import unnamed.AppPreferences;
import unnamed.DialogHelper;

/**
 * Final screen. It shows the amount, then the receipt text taken from
 * AppPreferences.ticketText, and can save that text as a JPEG image.
 */
public class PayResult extends AbsBrandActivity implements View.OnClickListener {
    public TextView headerView;
    public TextView subheaderView;
    public TextView messageView;
    public TextView amountView;
    public TextView receiptView;



    public Button printButton;
    public Button saveButton;
    public String callerActivity;
    public Intent resultIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_print_result);

        Button backButton = findViewById(R.id.printBackButton);
        backButton.setOnClickListener(this);
        printButton = findViewById(R.id.printBtn);
        printButton.setOnClickListener(this);
        saveButton = findViewById(R.id.btSaveImg);
        saveButton.setOnClickListener(this);

        headerView = findViewById(R.id.printHeaderTextView);
        subheaderView = findViewById(R.id.printSubheaderTextView);
        messageView = findViewById(R.id.printMessageTextView);
        amountView = findViewById(R.id.printAmountTextView);
        // The "?amount?" placeholder in the chosen string resource is replaced with the stored
        // last payment amount.
        if (AppPreferences.getPayResultCode() == 20)
            amountView.setText(getString(R.string.amount_timeout).replace("?amount?", AppPreferences.getLastPaymentAmount()));
        else
            amountView.setText(getString(R.string.amount).replace("?amount?", AppPreferences.getLastPaymentAmount()));


        // mailSent is false unless the last PayMail request returned 0, so the print option
        // appears only in that case.
        if (!AppPreferences.mailSent)
        {
            messageView.setText(R.string.print_message);
            printButton.setVisibility(View.VISIBLE);
        }

        receiptView = findViewById(R.id.tvOLR);

        receiptView.setBackgroundColor(Color.WHITE);
        String ricevutaBuffer = AppPreferences.ticketText;

        receiptView.setText(ricevutaBuffer);

        receiptView.setMovementMethod(new ScrollingMovementMethod());

        Intent intent = getIntent();
        callerActivity = intent.getStringExtra(getPackageName()+".activity");
        // Sets a RESULT_OK reply holding the unchanged launching intent, so the caller gets a
        // result even if the screen closes without going through onBackPressed.
        setResult(RESULT_OK, intent);

        // resultIntent is the same launching intent, and callerActivity is read again here with
        // null turned into "", so the contentEquals checks in onBackPressed cannot fail on a null
        // tag.
        resultIntent = getIntent();
        String temp = resultIntent.getStringExtra(getPackageName()+".activity");
        callerActivity = (temp == null) ? "" : temp;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.printBackButton) {
            // Clears the shared receipt text before leaving, so it does not stay in AppPreferences
            // after this screen.
            AppPreferences.ticketText = "";
            onBackPressed();
        }
        else if (v.getId() == R.id.printBtn){
            // Switches to receipt mode: the receipt is shown, the amount and header texts are
            // hidden, and the print button is replaced by the save button.
            receiptView.setVisibility(View.VISIBLE);
            amountView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
            subheaderView.setVisibility(View.GONE);

            saveButton.setVisibility(View.VISIBLE);
            printButton.setVisibility(View.GONE);
        }
        else if (v.getId() == R.id.btSaveImg){
            saveReceipt();
        }
    }

    public final void saveReceipt() {
        boolean created  = false;
        // The save button stays disabled after the first press, so each visit to this screen saves
        // at most one image.
        saveButton.setEnabled(false);
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
            SimpleDateFormat sdft = new SimpleDateFormat("HH_mm_ss", Locale.getDefault());
            // The file name is made of the current date and time in the pattern
            // yyyy_MM_dd_HH_mm_ss, with ".jpg" added at the end.
            String ahora = sdf.format(new Date())+"_"+sdft.format(new Date());
            String dir = Environment.getExternalStorageDirectory().toString()+"/TICKET/";
            String path = dir+ahora+".jpg";

            try{
                File file = new File(dir);

                // The directory and an empty target file are created only when the directory is
                // missing. Otherwise the FileOutputStream below creates the file itself.
                if (!file.exists())
                {
                    file.mkdirs();
                    file = new File(path);
                    if (!file.exists()) {
                        file.createNewFile();

                    }
                }
                // created stays true unless writing the JPEG throws an IOException, which resets
                // it.
                created = true;
            }catch (Exception e) {
                e.printStackTrace();
            }
            // The drawing cache must be enabled before getDrawingCache can return the bitmap that
            // is compressed below.
            receiptView.setDrawingCacheEnabled(true);
            // Saves the view's drawing cache as a JPEG at quality 95. A failed write shows the
            // error dialog instead.
            try (FileOutputStream out = new FileOutputStream(path)) {
                receiptView.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            created  = false;
        }
        DialogHelper.showAlert(this, R.string.dialog_title, created ? R.string.confirm_save_image : R.string.save_image_error, R.string.dialog_positive_button);
    }

    @Override
    public void onBackPressed() {
        AppLog.debug("PayResult", "Enter PayResult: onBackPressed");
        // A PayActivity caller receives the result code in resultIntent. Every other caller is
        // sent to MainActivity with CLEAR_TOP, which removes the activities above an existing
        // MainActivity, and the tag "PayResult".
        if (callerActivity.contentEquals("PayActivity")) {
            AppLog.debug("PayResult", "PayResult: onBackPressed intentMsg=PayActivity");
            // A PayActivity caller gets 20 when the stored payment result is 20, otherwise 0.
            int res = AppPreferences.getPayResultCode();
            if (res == 20)
                resultIntent.putExtra("result", 20);
            else
                resultIntent.putExtra("result", 0);
            setResult(RESULT_OK, resultIntent);
        } else {
            AppLog.debug("PayResult", "PayResult: onBackPressed intentMsg=PayResult");
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.putExtra(getPackageName() + ".activity", "PayResult");
            finish();
            startActivity(mainIntent);
        }
        finish();
    }


}
