/*
 * Feeds a list of Highscore records into a list view, one row per record, numbered from 1 in list
 * order. The id of the newest stored record is read once at construction, and the row with that id
 * is tinted to mark it. Rows are recycled through a ViewHolder kept in each view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package de.solnenor.verflixteeins.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.solnenor.verflixteeins.R;
import de.solnenor.verflixteeins.model.Highscore;

import java.util.List;

public class HighscoreListAdapter extends BaseAdapter {

    private final Context context;
    private final List<Highscore> highscores;
    private final long lastId;
    private final LayoutInflater inflater;

    public HighscoreListAdapter(Context context, List<Highscore> highscores) {
        this.context = context;
        this.highscores = highscores;
        // Read only once, so a record saved after the adapter is built is not highlighted until a
        // new adapter is made.
        this.lastId = Highscore.getLastId();
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return highscores.size();
    }

    @Override
    public Object getItem(int position) {
        return highscores.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the records' database ids, the same ids compared with lastId below.
        return highscores.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        Highscore item = (Highscore) getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.highscore_list_item, parent, false);
            vh = new ViewHolder();
            vh.highscoreItem = convertView.findViewById(R.id.highscore_item);
            vh.position = convertView.findViewById(R.id.position);
            vh.names = convertView.findViewById(R.id.names);
            vh.details = convertView.findViewById(R.id.details);
            vh.date = convertView.findViewById(R.id.date);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.position.setText("");
        vh.names.setText("");
        vh.details.setText("");
        vh.date.setText("");

        // A recycled row may still carry the tint from its earlier record, so both branches set
        // the background.
        if (item.getId() == lastId) {
            vh.highscoreItem.setBackgroundColor(0xFFFCF4C3);
        } else {
            vh.highscoreItem.setBackgroundColor(Color.TRANSPARENT);
        }

        // position starts at 0, so the first row shows 1.
        vh.position.setText(String.valueOf(position + 1));
        // getNames returns HTML with escaped names and emoji entities, so it is parsed before it
        // is displayed.
        vh.names.setText(Html.fromHtml(item.getNames(context)));
        vh.details.setText(item.getDetails(context));
        vh.date.setText(item.getDateString(context));

        return convertView;
    }

    private static class ViewHolder {
        LinearLayout highscoreItem;
        TextView position;
        TextView names;
        TextView details;
        TextView date;
    }
}
