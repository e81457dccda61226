/*
 * Menu of history categories: each of the four buttons opens HistoryListActivity with its own
 * "historyCategory" string. That screen parses the string into the index for terminal.getHistory
 * and uses it to pick its subheader string.
 */
package com.alnolix.pos;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

public class HistoryHome extends AbsBrandActivity implements View.OnClickListener {


    /**
     * The digit in each field name matches the category string its button sends.
     */
    public Button category6Button;
    public Button category1Button;
    public Button category2Button;
    public Button category3Button;


    // sets up the view for the button + id
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_home);

        // Each button registers this activity as listener, so onClick below dispatches on the view
        // id.
        category6Button = (Button) findViewById(R.id.summaryHistoryCatButton);
        category6Button.setOnClickListener(this);
        
        category1Button = (Button) findViewById(R.id.fullHistoryCatButton);
        category1Button.setOnClickListener(this);

        category2Button = (Button) findViewById(R.id.lastOperationsCatButton);
        category2Button.setOnClickListener(this);

        category3Button = (Button) findViewById(R.id.lasttTotalsCatButton);
        category3Button.setOnClickListener(this);
        
    }

    public void close(View v) {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_almb, menu);
        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }


    /**
     * This callback is called when the user presses a button;
     * it opens the history list of the matching category.
     */
    @Override
    public void onClick(View v) {

        // The ids differ, so at most one of these independent checks matches a click. The value
        // must stay a numeric string because HistoryListActivity parses it with Integer.valueOf.
        if ( v.getId() == R.id.summaryHistoryCatButton) {
                Intent i = new Intent(this, HistoryListActivity.class);
                i.putExtra("historyCategory","6");
                startActivity(i);
            }


        if ( v.getId() == R.id.fullHistoryCatButton) {
            Intent i = new Intent(this, HistoryListActivity.class);
            // Only this button also adds the ".activity" origin extra.
            i.putExtra(getPackageName() + ".activity", "Terms");
            i.putExtra("historyCategory","1");
            startActivity(i);
        }

        if ( v.getId() == R.id.lastOperationsCatButton) {
            Intent i = new Intent(this, HistoryListActivity.class);
            i.putExtra("historyCategory","2");
            startActivity(i);
        } 

        if ( v.getId() == R.id.lasttTotalsCatButton) {
                Intent i = new Intent(this, HistoryListActivity.class);
                i.putExtra("historyCategory","3");
                startActivity(i);
        }


    }

}
