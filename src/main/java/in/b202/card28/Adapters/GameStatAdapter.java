/*
 * Fills a two-column statistics table for a game: one row per title, with a value for the player's
 * team and one for the opposing team. addTitles builds the rows first. Each later setValues call
 * fills one column for every row and then redraws the list.
 */
package in.b202.card28.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import in.b202.card28.R;

import java.util.ArrayList;

public class GameStatAdapter extends ArrayAdapter<GameStatAdapter.GameStatRow> {

    private ArrayList<GameStatAdapter.GameStatRow> _mRows ;
    private String myTeamPlayers, oppTeamPlayers;

    public GameStatAdapter(Context ctx){
        super(ctx,R.layout.game_stat_row);
        _mRows = new ArrayList<>();
    }

    /**
     * Replaces every row, and all values start at -1. The redraw comes from notifyDataSetChanged
     * in setValues.
     */
    public void addTitles(ArrayList<String> titles){
        _mRows.clear();
        for (int i=0; i< titles.size(); i++){
            _mRows.add(new GameStatRow(titles.get(i)));
        }
    }

    @Override
    public int getCount() {
        return _mRows.size();
    }

    @NonNull
    @Override
    public GameStatRow getItem(int i) {
        return _mRows.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView = view;
        if (rowView == null) {
            rowView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.game_stat_row, null);
        }
        // Set values in the row
        TextView title   = rowView.findViewById(R.id.game_row_title);
        TextView mine    = rowView.findViewById(R.id.game_row_mine);
        TextView other   = rowView.findViewById(R.id.game_row_opp);

        GameStatRow gRow = getItem(i);
        title.setText(gRow._mItem);
        mine.setText(String.valueOf(gRow._mMyTeam));
        other.setText(String.valueOf(gRow._mOppTeam));
        return rowView;
    }

    /**
     * Expects the team id first, then one value per row in row order. The id is removed from the
     * caller's list: [1, 5, 3] becomes [5, 3] and sets the opponent column of rows 0 and 1 to 5
     * and 3. There must be no more values than rows.
     */
    public void setValues(ArrayList<Integer> values) {
        // First item in values is team id
        int team = values.get(0);
        values.remove(0);
        // Set values in each row
        for (int i=0; i<values.size(); i++){
            _mRows.get(i).setValue(team, values.get(i));
        }
        notifyDataSetChanged();
    }

    public class GameStatRow {

        private String _mItem;
        /**
         * -1 marks a value not yet set and is displayed as it is.
         */
        private int _mMyTeam = -1;
        private int _mOppTeam = -1;

        public GameStatRow(String s){
            _mItem = s;
        }

        public void setValue(int forTeam, int val){
            // Team 0 fills the "mine" column; any other id fills the opponent column.
            if (forTeam == 0)
                this._mMyTeam = val;
            else
                this._mOppTeam = val;
        }
    }

}
