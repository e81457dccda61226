package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnolix.pos.R;

import java.util.ArrayList;

/**
 * Rows of the history receipts: date and time, then amount and operation type.
 */
public class ReceiptAdapter extends BaseAdapter {
    public ArrayList<Receipt> receipts;
    public Context context;

    public ReceiptAdapter(ArrayList<Receipt> receipts, Context context) {
        this.receipts = receipts;
        this.context = context;
    }

    @Override
    public int getCount() {
        return receipts.size();
    }

    @Override
    public Object getItem(int position) {
        return receipts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        Receipt r = receipts.get(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(
                context.getString(R.string.history_date_time) + " " + r.dateTime);
        ((TextView) row.findViewById(android.R.id.text2)).setText(
                context.getString(R.string.history_amount) + " " + r.amount + " " + r.currency + "   "
                        + context.getString(R.string.history_type) + " " + r.operationType);
        return row;
    }
}
