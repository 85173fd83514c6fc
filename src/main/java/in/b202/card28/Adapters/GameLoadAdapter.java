package in.b202.card28.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import in.b202.card28.Interfaces.GameListInterface;
import in.b202.card28.R;

import java.util.ArrayList;

/**
 * Each row is a list of strings: snapshot id, save date and time, team-0 names, team-1 names, and
 * the black difference, all in that order.
 */
public class GameLoadAdapter extends ArrayAdapter<ArrayList<String>> implements AdapterView.OnItemLongClickListener {

    private ArrayList<ArrayList<String>> _mRows;
    private GameListInterface _mGlInterface;

    public GameLoadAdapter(Context ctx, GameListInterface gli){
        super(ctx,R.layout.row_game_list);
        _mRows = new ArrayList<>();
        _mGlInterface =gli;
    }

    /**
     * Replaces every row rather than appending; the incoming list is copied, so later changes to
     * it are not seen here.
     */
    public void addList(ArrayList<ArrayList<String>> rows){
        _mRows.clear();
        _mRows.addAll(rows);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _mRows.size();
    }

    @Override
    public View getView(int pos, View vu, ViewGroup parent) {
        View rowView = vu;

        // Reuse view (if available)
        if (rowView == null){
            rowView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_game_list,null);
        }
        // install on long click listener
        if (parent instanceof ListView) {
            ListView lv = (ListView) parent;
            // The adapter installs itself as the long-click listener only when none is set, so a
            // listener set on the ListView beforehand is kept.
            AdapterView.OnItemLongClickListener listener = lv.getOnItemLongClickListener();
            if (listener == null) {
                listener = this;
                lv.setOnItemLongClickListener(listener);
            }
        }

        ArrayList<String> row = getItem(pos);
        // The snapshot id must parse as an integer; onItemLongClick later casts this tag back to
        // Integer.
        rowView.setTag(Integer.valueOf(row.get(0)));
        // Fill date and time of stored game
        TextView  datetimeView = rowView.findViewById(R.id.save_date);
        datetimeView.setText(row.get(1));
        // Fill in team-0 player names
        TextView team0View = rowView.findViewById(R.id.team0);
        team0View.setText(row.get(2));
        // Fill team-1 player names
        TextView team1View = rowView.findViewById(R.id.team1);
        team1View.setText(row.get(3));

        // Fill team-0 earned blacks (left empty when the difference is positive)
        // Similarly team-1 blacks (left empty when the difference is negative)
        int diff = Integer.valueOf(row.get(4));
        TextView blackView = rowView.findViewById(R.id.team0Blacks);
        String blkString = "";
        if (diff <= 0) {
            blkString = String.valueOf(Math.abs(diff));
        }
        blackView.setText(blkString);
        blackView = rowView.findViewById(R.id.team1Blacks);
        blkString = "";
        if (diff >= 0){
            blkString = String.valueOf(Math.abs(diff));
        }
        blackView.setText(blkString);
        // In any case return the rowView
        return rowView;
    }

    @Override
    public ArrayList<String> getItem(int position) {
        return _mRows.get(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Find the TextView that contains date and time
        TextView tv = view.findViewById(R.id.save_date);
        if (tv != null){
            // request parent activity to load the selected game
            String id = tv.getText().toString();
            // Relies on the tag set in getView; a row from another adapter would fail this cast.
            int snapId = (Integer) view.getTag();
            Log.i("Click","Item clicked:"+id+"with id="+view.getTag());
            _mGlInterface.loadGame(id, snapId);
            return true;
        }
        return false;
    }
}
