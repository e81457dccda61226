/*
 * Shows each Receipt in the platform's two-line list row. super.getView inflates or reuses the row
 * and fills text1 from the item's toString. getView then overwrites both lines with labeled
 * fields: the date and time on the first line, and amount, currency and operation type on the
 * second.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnolix.pos.R;

import java.util.ArrayList;

/**
 * Rows of the history receipts: date and time, then amount and operation type.
 */
public class ReceiptAdapter extends ArrayAdapter<Receipt> {
    public ReceiptAdapter(ArrayList<Receipt> receipts, Context context) {
        // text1 is the view that ArrayAdapter fills itself; getView replaces that text afterwards.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, receipts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        Receipt r = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(
                getContext().getString(R.string.history_date_time) + " " + r.dateTime);
        ((TextView) row.findViewById(android.R.id.text2)).setText(
                getContext().getString(R.string.history_amount) + " " + r.amount + " " + r.currency + "   "
                        + getContext().getString(R.string.history_type) + " " + r.operationType);
        return row;
    }
}
