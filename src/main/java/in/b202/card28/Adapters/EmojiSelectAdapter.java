/*
 * Shows a scrollable list of emoji strings and reports a tapped emoji to a ChatInterface as
 * sendEmoji(target, index), then hides the list it belongs to. The target comes from setTarget,
 * and the list view comes from onAttachedToRecyclerView, so both must be in place before a tap.
 */
package in.b202.card28.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.b202.card28.Interfaces.ChatInterface;
import in.b202.card28.R;

import java.util.ArrayList;

public class EmojiSelectAdapter extends RecyclerView.Adapter {

    /**
     * Sent with every emoji; it stays 0 until setTarget is called.
     */
    private int           _mWhoToSend;
    private ArrayList<String> _mEmojis;
    private RecyclerView _mParent = null;
    private ChatInterface _mCallBack;
    public EmojiSelectAdapter (ChatInterface cb, ArrayList<String> emojis){
        _mEmojis = emojis;
        _mCallBack = cb;
    }

    public void setTarget(int who){
        _mWhoToSend = who;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.emoji_list_item, viewGroup, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used, and the
        // TextView is looked up again on each bind.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        TextView tv = viewHolder.itemView.findViewById(R.id.emojiText);
        tv.setText(_mEmojis.get(i));
        // The position is stored on the item view so the click listener can read which emoji was
        // picked; the index, not the text, is passed to sendEmoji.
        viewHolder.itemView.setTag(Integer.valueOf(i));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer idx = (Integer) v.getTag();
                _mCallBack.sendEmoji(_mWhoToSend,idx);
                // The emoji should be sent!
                // Hide the list
                if (_mParent != null) {
                    _mParent.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv){
        // Remembered so a tap can hide the whole list; before attachment it is null and the hide
        // step is skipped.
        this._mParent = rv;
    }

    @Override
    public int getItemCount() {
        return _mEmojis.size();
    }
}
