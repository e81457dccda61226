/*
 * Shows each Summary in the platform's two-line list row. super.getView inflates or reuses the
 * row, and getView then rewrites both lines. The first line is the operation type with its count
 * in parentheses, and the second is the total amount and currency.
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
 * Rows of the history totals: operation type, then how many operations and their amount.
 */
public class SummaryAdapter extends ArrayAdapter<Summary> {
    public SummaryAdapter(ArrayList<Summary> summaries, Context context) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, summaries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        Summary s = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(
                getContext().getString(R.string.history_type) + " " + s.operationType + " (" + s.count + ")");
        ((TextView) row.findViewById(android.R.id.text2)).setText(
                getContext().getString(R.string.history_totals) + " " + s.amount + " " + s.currency);
        return row;
    }
}
