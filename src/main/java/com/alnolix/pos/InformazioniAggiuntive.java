/*
 * Collects up to six merchant-entered values, whose labels come from string resources and whose
 * visibility follows the AppPreferences field flags. onCreate hides each label and input whose
 * flag is off. On the confirm button, onClick rejects the form while any enabled field is empty;
 * otherwise it sets AppPreferences.additionalInfoState to "1", stores all six texts with
 * AppPreferences.setField and finishes with RESULT_OK. onActivityResult repeats the storing for
 * request code 0 or resets the state to "0" on cancel, and the back button reopens MainActivity.
 */
package com.alnolix.pos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import unnamed.AppPreferences;

public class InformazioniAggiuntive extends AbsBrandActivity implements View.OnClickListener {


    /**
     * Inputs one to six, paired by index with the label views and with setField slots 1 to 6.
     */
    public EditText infoField1;
    public EditText infoField2;
    public EditText infoField3;
    public EditText infoField4;
    public EditText infoField5;
    public EditText infoField6;
    public Button confirmButton;

    /**
     * Built by onBackPressed to reopen MainActivity.
     */
    public Intent mainIntent;

    /**
     * Sets up the additional information fields; the disabled
     * ones are hidden. <br> See {@code
     * android.app.Activity#onCreate
     * (android.os.Bundle)
     * }
     * for details.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_additional_information);

        confirmButton = (Button) findViewById(R.id.confirmInfoButton);

        // listener method
        confirmButton.setOnClickListener(this);

        // Label text is set from the new_field_* strings, overriding any text the layout gives
        // them.
        TextView firstLabel = (TextView) findViewById(R.id.field_one_label);
        firstLabel.setText(getString(R.string.new_field_one));
        TextView secondLabel = (TextView) findViewById(R.id.field_two_label);
        secondLabel.setText(getString(R.string.new_field_two));
        TextView thirdLabel = (TextView) findViewById(R.id.field_three_label);
        thirdLabel.setText(getString(R.string.new_field_three));
        TextView fourthLabel = (TextView) findViewById(R.id.field_four_label);
        fourthLabel.setText(getString(R.string.new_field_four));
        TextView fifthLabel = (TextView) findViewById(R.id.field_five_label);
        fifthLabel.setText(getString(R.string.new_field_five));
        TextView sixthLabel = (TextView) findViewById(R.id.field_six_label);
        sixthLabel.setText(getString(R.string.new_field_six));

        infoField1 =  (EditText) findViewById(R.id.field_one_value);
        infoField2 =  (EditText) findViewById(R.id.field_two_value);
        infoField3 =  (EditText) findViewById(R.id.field_three_value);
        infoField4 =  (EditText) findViewById(R.id.field_four_value);
        infoField5 =  (EditText) findViewById(R.id.field_five_value);
        infoField6 =  (EditText) findViewById(R.id.field_six_value);

        // A disabled field hides both its label and its input with GONE, so it takes no space;
        // onClick checks the same flag to skip the empty check for it.
        if (!(AppPreferences.isFieldOneEnabled())) {
            firstLabel.setVisibility(View.GONE);
            infoField1.setVisibility(View.GONE);
        }
        if (!(AppPreferences.isFieldTwoEnabled())) {
            secondLabel.setVisibility(View.GONE);
            infoField2.setVisibility(View.GONE);
        }
        if (!(AppPreferences.isFieldThreeEnabled())) {
            thirdLabel.setVisibility(View.GONE);
            infoField3.setVisibility(View.GONE);
        }
        if (!(AppPreferences.isFieldFourEnabled())) {
            fourthLabel.setVisibility(View.GONE);
            infoField4.setVisibility(View.GONE);
        }
        if (!(AppPreferences.isFieldFiveEnabled())) {
            fifthLabel.setVisibility(View.GONE);
            infoField5.setVisibility(View.GONE);
        }
        if (!(AppPreferences.isFieldSixEnabled())) {
            sixthLabel.setVisibility(View.GONE);
            infoField6.setVisibility(View.GONE);
        }
    }

    /**
     * This callback is called when the user presses the confirm
     * button; the entered values are stored if every enabled
     * field is filled in.
     */
    @Override
    public void onClick(View view) {


        // Only the confirm button is registered with this listener; the id check keeps any other
        // view from triggering the save.
        if (view.getId() == R.id.confirmInfoButton) {
            // Every enabled field must be filled in.
            boolean result = true;
            // String.valueOf turns the Editable into text. A field counts as missing only when its
            // flag is on and its length is 0, so a field holding only spaces passes.
            if( (AppPreferences.isFieldOneEnabled()) && ((String.valueOf(infoField1.getText())).length() == 0)) {
                result = false;
            }

            if( (AppPreferences.isFieldTwoEnabled()) && ((String.valueOf(infoField2.getText())).length() == 0)) {
                result = false;
            }

            if( (AppPreferences.isFieldThreeEnabled()) && ((String.valueOf(infoField3.getText())).length() == 0)) {
                result = false;
            }

            if( (AppPreferences.isFieldFourEnabled()) && ((String.valueOf(infoField4.getText())).length() == 0)) {
                result = false;
            }

            if( (AppPreferences.isFieldFiveEnabled()) && ((String.valueOf(infoField5.getText())).length() == 0)) {
                result = false;
            }

            if( (AppPreferences.isFieldSixEnabled()) && ((String.valueOf(infoField6.getText())).length() == 0)) {
                result = false;
            }

            // result is still true only if no enabled field was empty.
            if (result) {
                // It describes whether the details are added by the merchant or not.
                AppPreferences.additionalInfoState = "1";
                // Only field one's text enters the escaping chain. The pattern and replacement
                // pairs below are applied in the same order as they are declared.
                String s1 = infoField1.getText().toString();
                String patternHash = "#";
                String replaceHash = "&#35;";
                String patternAnd = "&";
                String replaceAnd = "&#38;";
                // The ';' step runs third, after '#' and '&', so it also rewrites the semicolons
                // those steps inserted: "&#38;#35;" becomes "&#38&#57;#35&#57;". String.replace
                // makes one left-to-right pass and does not rescan inserted text, so the ';'
                // inside "&#57;" is kept.
                String patternSemicolon = ";";
                String replaceSemicolon = "&#57;";
                // From this step on, no pattern contains '&', '#', ';' or a digit, so entities
                // inserted earlier are no longer altered.
                String patternAt = "@";
                String replaceAt = "&#64;";
                String patternEuro = "€";
                String replaceEuro = "&#128;";
                String patternPercentage = "%";
                String replacePercentage = "&#137;";
                // This is the en dash, a different character from the hyphen in patternMinus; each
                // is replaced only by its own step.
                String patternLowHorizontalLineSymbol = "–";
                String replaceLowHorizontalLineSymbol = "&#150;";
                String patternPlus = "+";
                String replacePlus = "&#43;";
                String patternMinus = "-";
                String replaceMinus = "&#45;";
                String patternLeftRoundBracket = "(\u00a0";
                String replaceLeftRoundBracket = "&#40;";
                String patternRightRoundBracket = ")";
                String replaceRightRoundBracket = "&#41;";
                // The Java literal "\\" is a single backslash.
                String patternObliqueLine = "\\";
                String replaceObliqueLine = "&#92;";
                String patternEqual = "=";
                String replaceEqual = "&#61;";
                String patternAsterisk = "*";
                String replaceAsterisk = "&#42;";
                // A single straight double quote; the curly quotes ‘ and ’ have their own pairs.
                String patternQuotationMarks = "\"";
                String replaceQuotationMarks = "&#132;";
                String patternExclamationMask = "!";
                String replaceExclamationMask = "&#33;";
                String patternQuestionMask = "?";
                String replaceQuestionMask = "&#63;";
                String patternLatinOne = "~\u00a0";
                String replaceLatinOne = "&#126;";
                String patternInvertedApostrofe = "‘";
                String replaceInvertedApostrofe = "&#145;";
                String patternVerticalLine = "|";
                String replaceVerticalLine = "&#124;";
                String patternDollarSign = "$\u00a0";
                String replaceDollarSign = "&#36;";
                String patternLeftSquareBracket  = "[\u00a0";
                String replaceLeftSquareBracket  = "&#91;";
                String patternRightSquareBracket  = "]";
                String replaceRightSquareBracket  = "&#93;";
                String patternDivide = "÷";
                String replaceDivide = "&#247;";
                String patternMultiply = "×";
                String replaceMultiply = "&#215;";
                String patternBlackSterlina = "£";
                String replaceBlackSterlina = "&#163;";
                String patternYen = "¥";
                String replaceYen = "&#165;";
                String patternBlackCircle = "•";
                String replaceBlackCircle = "&#149;";
                String patternCopyright = "©";
                String replaceCopyright = "&#169;";
                String patternTrademark = "™";
                String replaceTrademark = "&#8482;";
                String patternTenThousandsSign = "‰";
                String replaceTenThousandsSign = "&#8240;";
                // Only these five lowercase accented letters are covered. Matching is
                // case-sensitive, so the uppercase forms and other accented letters pass through
                // unchanged.
                String patternLowE = "é";
                String replaceLowE = "&#233;";
                String patternLowA = "à";
                String replaceLowA = "&#224;";
                String patternLowAAcute = "á";
                String replaceLowAAcute = "&#225;";
                String patternLowI = "í";
                String replaceLowI = "&#237;";
                String patternLowII = "ì";
                String replaceLowII = "&#236;";
                String patternR = "®";
                String replaceR = "&#174;";
                String patternTwoPoint = ":";
                String replaceTwoPoint = "&#58;";
                String patternSingleComma = "’";
                String replaceSingleComma = "&#146;";
                String patternPin = "^";
                String replacePin = "&#94;";
                String patternInvertedQuestionMask = "¿";
                String replaceInvertedQuestionMask = "&#191;";
                String patternInvertedExclMask = "¡";
                String replaceInvertedExclMask = "&#161;";
                String patternLeftCurlyBracket = "{";
                String replaceLeftCurlyBracket= "&#123;";
                String patternRightCurlyBracket = "}";
                String replaceRightCurlyBracket= "&#125;";
                String patternLowPi = "π";
                String replaceLowPi = "&#960;";
                String patternCent = "¢";
                String replaceCent = "&#160;";
                String patternDegree = "°";
                String replaceDegree = "&#176;";
                String patternCarriageReturn = "¶";
                String replaceCarriageReturn = "&#182;";
                String patternSquarRoot = "√";
                String replaceSquarRoot = "&#8730;";
                String patternGreekD = "Δ";
                String replaceGreekD = "&#916;";
                // Each replace runs on the output of the previous one. The '&', '#' and ';' added
                // by earlier steps are therefore rewritten by later ones: "#" first becomes
                // "&#35;", then the '&' step turns that into "&#38;#35;". Reordering the chain
                // changes the output. String.replace matches literally, so "*", "?", "+" and "\\"
                // need no regex escaping.
                String s_corrected_1 = s1.replace(patternHash, replaceHash).replace(patternAnd, replaceAnd).replace(patternSemicolon, replaceSemicolon).replace(patternAt, replaceAt).replace(patternEuro, replaceEuro).replace(patternPercentage, replacePercentage).replace(patternLowHorizontalLineSymbol, replaceLowHorizontalLineSymbol).replace(patternPlus, replacePlus).replace(patternMinus, replaceMinus).replace(patternLeftRoundBracket, replaceLeftRoundBracket).replace(patternRightRoundBracket, replaceRightRoundBracket).replace(patternObliqueLine, replaceObliqueLine).replace(patternEqual, replaceEqual).replace(patternAsterisk, replaceAsterisk).replace(patternQuotationMarks, replaceQuotationMarks).replace(patternExclamationMask, replaceExclamationMask).replace(patternQuestionMask, replaceQuestionMask).replace(patternLatinOne, replaceLatinOne).replace(patternInvertedApostrofe, replaceInvertedApostrofe).replace(patternVerticalLine, replaceVerticalLine).replace(patternDollarSign, replaceDollarSign).replace(patternLeftSquareBracket, replaceLeftSquareBracket).replace(patternRightSquareBracket, replaceRightSquareBracket).replace(patternDivide, replaceDivide).replace(patternMultiply, replaceMultiply).replace(patternBlackSterlina, replaceBlackSterlina).replace(patternYen, replaceYen).replace(patternBlackCircle, replaceBlackCircle).replace(patternCopyright, replaceCopyright).replace(patternTrademark, replaceTrademark).replace(patternTenThousandsSign, replaceTenThousandsSign).replace(patternLowE, replaceLowE).replace(patternLowA, replaceLowA).replace(patternLowAAcute, replaceLowAAcute).replace(patternLowI, replaceLowI).replace(patternLowII, replaceLowII).replace(patternR, replaceR).replace(patternTwoPoint, replaceTwoPoint).replace(patternSingleComma, replaceSingleComma).replace(patternPin, replacePin).replace(patternInvertedQuestionMask, replaceInvertedQuestionMask).replace(patternInvertedExclMask, replaceInvertedExclMask).replace(patternLeftCurlyBracket, replaceLeftCurlyBracket).replace(patternRightCurlyBracket, replaceRightCurlyBracket).replace(patternLowPi, replaceLowPi).replace(patternCent, replaceCent).replace(patternDegree, replaceDegree).replace(patternCarriageReturn, replaceCarriageReturn).replace(patternSquarRoot, replaceSquarRoot).replace(patternGreekD, replaceGreekD);

                // Each slot receives the field's current text, including fields hidden because
                // their flag is off.
                AppPreferences.setField(1, infoField1.getText().toString());
                AppPreferences.setField(2, infoField2.getText().toString());
                AppPreferences.setField(3, infoField3.getText().toString());
                AppPreferences.setField(4, infoField4.getText().toString());
                AppPreferences.setField(5, infoField5.getText().toString());
                AppPreferences.setField(6, infoField6.getText().toString());
                // RESULT_OK reaches the activity that started this one for a result; finish then
                // closes the form.
                setResult(RESULT_OK);
                finish();
            } else {
                // On any empty enabled field the form stays open and a non-cancelable error dialog
                // is shown.
                showErrorMessage(getString(R.string.fill_required_fields_msg), true);
            }
        }
    }

    /**
     * Used to display an error message.<BR>
     *
     * @param msg :
     *         The string representing the message to be
     *         displayed.
     * @param close :
     *         not used by the dialog
     */
    public final void showErrorMessage(String msg, boolean close) {
        // The title is a fixed string; only the message varies.
        showDialog("Messaggio di errore", msg, close);
    }

    /**
     * Generic method for displaying a dialog on the screen.
     *
     * @param title :
     *         The title of the dialog.
     * @param msg :
     *         The message to be displayed.
     * @param close :
     *         not used by the dialog
     */
    public final void showDialog(String title, String msg, boolean close) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        // With setCancelable(false) the back key and outside taps do not close the dialog. The
        // empty listener is enough because pressing an AlertDialog button dismisses it.
        builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.create().show();
    }

    /**
     * This callback is called when a started activity returns.<br>
     * On request 0 the entered values are stored when the result is
     * OK, and the additional information state is reset when it is
     * canceled.
     * @param requestCode : get the value used to request the status
     *                    of the activity
     * @param resultCode : get the results of the output from an
     *                   activity
     * @param data       : get by the {@code android.content.Intent}
     *                   in order to manage the extra data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
	
        // Only request code 0 is handled; any other code does nothing here.
        switch (requestCode){ 
            // On OK the same six setField calls as in onClick run, reading the fields' current
            // text, and the additional info state is left unchanged. On cancel only the state is
            // reset to "0".
            case 0 : if(resultCode == RESULT_OK){
                AppPreferences.setField(1, infoField1.getText().toString());
                AppPreferences.setField(2, infoField2.getText().toString());
                AppPreferences.setField(3, infoField3.getText().toString());
                AppPreferences.setField(4, infoField4.getText().toString());
                AppPreferences.setField(5, infoField5.getText().toString());
                AppPreferences.setField(6, infoField6.getText().toString());
             } 
             else if(resultCode == RESULT_CANCELED){
             
            // Update the event 
                AppPreferences.additionalInfoState = "0";
             }
        }
    }
    
    /**
     * This callback is called when the user presses the back
     *  button.<br> The method returns to the main view.
     */
    @Override
    public void onBackPressed() {
        // MainActivity is started with ".activity" set to "Help" before super.onBackPressed
        // finishes this screen, so the main view opens in place of the form.
        mainIntent = new Intent(InformazioniAggiuntive.this, MainActivity.class);
        mainIntent.putExtra(getPackageName() + ".activity", "Help");
        startActivity(mainIntent);
        super.onBackPressed();
    }

}
