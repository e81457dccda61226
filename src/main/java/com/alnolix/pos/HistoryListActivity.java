/*
 * Fetches the transaction history for one category from the connected terminal and shows its
 * receipts and summaries in two lists. onCreate wires the lists, sets the category subheader and
 * opens a progress dialog; loading starts only when onTerminalAttached fires, through a
 * LoadHistoryTask. The task calls terminal.getHistory in the background and parses the text with
 * HistoryParser. onPostExecute then fills the adapters or shows an error, dismissing the progress
 * dialog in both cases. Tapping a receipt opens HistoryDetailsActivity, and cancelling the
 * progress dialog finishes the screen through onCancel.
 */
package com.alnolix.pos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnolix.export.PCLIAE87;

import java.lang.reflect.Field;
import java.util.ArrayList;

import unnamed.DialogHelper;
import unnamed.HistoryParser;
import unnamed.ReceiptAdapter;
import unnamed.Receipt;
import unnamed.StringResourceIds;
import unnamed.Summary;
import unnamed.SummaryAdapter;

/**
 * This activity reads the history of the connected terminal
 * for the requested category and lists its receipts and
 * summaries.
 */

public class HistoryListActivity extends AbsMPOSActivity implements AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {


	public class LoadHistoryTask extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Both start as empty lists and are replaced by the parser's lists only after a successful
		 * read.
		 */
		public ArrayList<Receipt> receipts = new ArrayList<Receipt>();
		public ArrayList<Summary> summaries = new ArrayList<Summary>();

		/**
		 * Default error text, evaluated when the task is constructed. The failure paths below
		 * overwrite it, and code 26 sets it to null so that no alert is shown.
		 */
		public String errorMessage = getString(R.string.termutils_generic_error_dialog_msg);

		@Override
		public Boolean doInBackground(Void... params) {

			try
			{
				HistoryParser hParser = HistoryParser.create(terminal.getMerchantInfo().id);

				StringBuilder sb = new StringBuilder();

				// Re-reads the category into the activity field from the background thread. A
				// missing or non-numeric value makes Integer.valueOf throw, and the catch below
				// turns that into the generic error text.
				category = getIntent().getStringExtra("historyCategory");

				int historyIndex = Integer.valueOf(category);

				// The terminal appends the raw history text to sb; any non-zero code returns
				// before parsing.
				int resultCode = terminal.getHistory(historyIndex, terminal.getMerchantInfo().id, sb);


				if (resultCode != 0)
				{
					// 26: the history is empty, no error is shown
					if (resultCode == 26)
					{
						errorMessage = null;


					}
					else
					{
						errorMessage = getString(R.string.termutils_hl_dialog_err_msg);
					}

					return Boolean.valueOf(false);
				}



				hParser.parse(sb.toString());

				receipts = hParser.getReceipts();
				summaries = hParser.getSummaries();
				// Kept on the activity so onItemClick can pass it to the details screen.
				merchantEmail = hParser.getMerchantEmail();


				return Boolean.valueOf(true);
			}
			catch(Exception e)
			{
				errorMessage = getString(R.string.termutils_generic_error_dialog_msg2);

				e.printStackTrace();
			}

			return Boolean.valueOf(false);
		}

		@Override
		public void onPostExecute(Boolean result)
		{
			// Skips all UI work once the activity is closing, for example after the progress
			// dialog was cancelled.
			if(!isFinishing())
			{
				if(result.booleanValue())
				{
					populateAdapters(HistoryListActivity.this, receipts, summaries);
					loadingDialog.dismiss();
				}
				else
				{
					loadingDialog.dismiss();
					// A null message (empty history) only dismisses the dialog; no adapter is set,
					// so the lists show their empty views.
					if(errorMessage != null)
					{
						HistoryListActivity.showAlert
								(
										HistoryListActivity.this,
										HistoryListActivity.this.getString(R.string.termutils_err_dialog_title),
										errorMessage,
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												dialog.dismiss();
											}
										}
								);
					}
				}
			}
			super.onPostExecute(result);
		}

	}


    public ProgressDialog loadingDialog;
    public ListView receiptList;
    public ListView summaryList;
    public TextView headerView;

    public String merchantEmail;
    public String category;

    /**
     * Sets up the lists and the subheader of the category and
     * shows the loading dialog. <br> See {@code
     * android.app.Activity#onCreate
     * (android.os.Bundle)
     * }
     * for details.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);


		receiptList = (ListView) findViewById(R.id.history_list_receipts);
		
		receiptList.setOnItemClickListener(this);
		receiptList.setEmptyView(this.findViewById(android.R.id.empty));
		summaryList = (ListView) findViewById(R.id.history_list_summaries);
		summaryList.setEmptyView(this.findViewById(R.id.txtEmptySummary));

		Intent intent = getIntent();
		category = intent.getStringExtra("historyCategory");

		try
		{
			// Looks up a static field by name: category "6" reads
			// txt_history_subheader_category_6. If no such field exists or it is not a static
			// Integer, the exception is caught and the subheader keeps its layout text.
			Field f = StringResourceIds.class.getField("txt_history_subheader_category_" + category);
			Integer resourceId = (Integer)f.get(null);

			String subheaderText = getString(resourceId.intValue());
			headerView = (TextView)findViewById(R.id.lblSubHeader);
			headerView.setText(subheaderText);
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}

		// This activity is passed as the last argument; its onCancel finishes the screen when the
		// dialog is cancelled.
		loadingDialog = DialogHelper.showProgress
				(
						this,
						R.string.termutils_gh_dialog_title,
						R.string.termutils_gh_dialog_msg,
						0,
						true,
						HistoryListActivity.this
				);


	}

    /**
     * This callback is called when the terminal is connected;
     * the history is then loaded in the background.
     */
    @Override
    public void onTerminalAttached(PCLIAE87 terminal)
    {
        super.onTerminalAttached(terminal);

        // A new task is created on each attachment, because an AsyncTask instance can be executed
        // only once.
        new LoadHistoryTask().execute();

    }



    public void close(View v) {
        finish();
    }
    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
    	// Only receiptList has this listener, so the item comes from a ReceiptAdapter and is a
    	// Receipt.
    	Receipt receipt =  (Receipt)parent.getAdapter().getItem(position);
    	
    	Intent intent = new Intent(this, HistoryDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("receipt_details", receipt);
        // merchantEmail stays null until a load succeeds; in that case the details screen leaves
        // its address field unfilled.
        if (merchantEmail != null) {
        	bundle.putString("merchantEmail_details", merchantEmail);
        }
        intent.putExtras(bundle);
        startActivity(intent);
		
	}

    public final void showDialog(String title, String msg, DialogInterface.OnClickListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", listener);
        builder.create().show();
    }

    public final void setListAdapters(ArrayList<Receipt> receipts, ArrayList<Summary> summaries)
    {
    	// Null lists are replaced with empty ones so each adapter always receives a list.
    	if(receipts == null)
			receipts = new ArrayList<Receipt>();

		receiptList.setAdapter(new ReceiptAdapter(receipts, this));

		if(summaries == null)
			summaries = new ArrayList<Summary>();

		summaryList.setAdapter(new SummaryAdapter(summaries, this));

		
    }
    
    /**
     * Static wrappers that LoadHistoryTask uses to call back into the activity instance.
     */
    public static void populateAdapters(HistoryListActivity activity, ArrayList<Receipt> receipts, ArrayList<Summary> summaries)
    {
    	activity.setListAdapters(receipts, summaries);
    }

    public static void showAlert(HistoryListActivity activity, String title, String msg, DialogInterface.OnClickListener listener)
    {
    	activity.showDialog(title, msg, listener);
    }
    
	@Override
	public void onCancel(DialogInterface dialog) {
		finish();	
	}
	
}
