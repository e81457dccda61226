/*
 * Cashier screen offering local totals, host totals and the daily close. Local totals are read and
 * laid out on a worker thread, and then shown on the UI thread. Host totals and the daily close
 * need the terminal set in the base class through onTerminalAttached and connected; otherwise an
 * alert is shown instead. Both report through a callback. formatAmount turns an amount in cents
 * into euro text for these result dialogs.
 */
package com.alnolix.pos;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alnolix.pos.utils.App;

import java.text.NumberFormat;
import java.util.Locale;

import unnamed.DialogHelper;
import unnamed.PosStateHelper;
import unnamed.ReadResponse;
import unnamed.TotalsResponse;
import unnamed.ValueCallback;

public class CassiereSettings extends AbsMPOSActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.cassiere_settings);
	}

	public void close(View v) {
		finish();
	}

    /**
     * Divides the integer cents by 100 as a float, appends the currency string and replaces every
     * dot with a comma: "1250" becomes "12,5 " plus the currency, and "1200" becomes "12,0". A
     * null or non-numeric input prints the exception and is returned unchanged.
     */
    public static String formatAmount(String amount) {
        try {
            return (Integer.valueOf(amount) / 100.0f + " " + App.getContext().getString(R.string.eur)).replace(".", ",");
        } catch (Exception e) {
            e.printStackTrace();
            return amount;
        }
    }

	// mostra i totali locali di vendite e storni
	public void localTotals(View v) {

        // The progress dialog is shown before the thread starts and is dismissed only inside the
        // runOnUiThread block.
        final ProgressDialog progress = DialogHelper.showProgress(this, R.string.attendere_txt, R.string.cassiere_totali_cassa_attesa, 0,false, null);

		Thread thread = new Thread() {
			@Override
			public void run() {
                // recupero dei totali memorizzati e stampa dei totali su dialog

				final NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.ITALY);
				final float salesTotal = PosStateHelper.getTotalSales();
				final float cancelsTotal = PosStateHelper.getTotalCancellations();
				
				// The view is built off the UI thread but is only attached to a dialog on the UI
				// thread. The total shown is sales minus cancellations, all formatted with the
				// Italian currency format.
				final View dView = LayoutInflater.from(CassiereSettings.this).inflate(R.layout.totali_cassa_landscape, null);
				TextView vendite = (TextView)dView.findViewById(R.id.vendite_value);
				vendite.setText(nf.format(salesTotal));
				TextView storni = (TextView)dView.findViewById(R.id.storni_value);
				storni.setText(nf.format(cancelsTotal));
				TextView totale = (TextView)dView.findViewById(R.id.totale_value);
				totale.setText(nf.format(salesTotal-cancelsTotal));

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dismiss is guarded so that a failure there can't stop the totals
						// dialog from appearing.
						try { progress.dismiss(); } catch (Exception e) { e.printStackTrace(); }
						DialogHelper.showView(CassiereSettings.this, dView, R.string.cassiere_totali_cassa, R.string.chiudi);
					}
				});
			}
		};
		thread.start();
	}	

	public void hostTotals(View v) {
		// recupero i totali dal server
		if (terminal == null || !terminal.isConnected()) {
            // No request is sent without a connected terminal, so no progress dialog is left open
            // waiting for a callback.
            DialogHelper.showAlert(CassiereSettings.this, R.string.attendere_txt, R.string.connettere_pci, R.string.chiudi);
            return;
        }

        final ProgressDialog progress = DialogHelper.showProgress(this, R.string.attendere_txt, R.string.totali_ricezione_txt, 0,false, null);

		terminal.requestHostTotals(new ValueCallback<TotalsResponse>() {
			@Override
			public void accept(TotalsResponse r) {
				try { progress.dismiss(); } catch (Exception e) { e.printStackTrace(); }

				// resultCode 0 means success, and the amount is shown through formatAmount; any
				// other code shows the failure alert.
				if (r.resultCode == 0) {
                    DialogHelper.showResult(CassiereSettings.this, R.string.cassiere_totali_host, getString(R.string.totali_ricezione_successo_txt) + " " + formatAmount(r.amount), R.string.chiudi);
				} else {
                    DialogHelper.showAlert(CassiereSettings.this, R.string.cassiere_totali_host, R.string.fallito_recupero_totali, R.string.chiudi);
				}
			}
		});
	}

	// chiusura giornaliera
	public void closeDailyBatch(View v) {
		// eseguo la closeDay se connesso
		if (terminal == null || !terminal.isConnected()) {
            DialogHelper.showAlert(CassiereSettings.this, R.string.attendere_txt, R.string.connettere_pci, R.string.chiudi);
            return;
        }
        final ProgressDialog progress = DialogHelper.showProgress(this, R.string.attendere_txt, R.string.totali_ricezione_txt, 0,false, null);

		terminal.closeDay(new ValueCallback<ReadResponse>() {
			@Override
			public void accept(ReadResponse r) {
				try { progress.dismiss(); } catch (Exception e) { e.printStackTrace(); }

				// This response reports success through result rather than resultCode; 0 shows the
				// closed amount, and anything else shows the failure alert.
				if (r.result == 0) {
                    DialogHelper.showResult(CassiereSettings.this, R.string.close_day_result, getString(R.string.close_day_success) + " " + CassiereSettings.formatAmount(r.amount), R.string.chiudi);
				} else {
                    DialogHelper.showAlert(CassiereSettings.this, R.string.close_day_result, R.string.close_day_failed, R.string.chiudi);
				}
			}
		});
	}
}
