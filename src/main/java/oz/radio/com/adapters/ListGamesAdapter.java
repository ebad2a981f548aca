/*
 * Shows game images in a RecyclerView, each decoded from the app asset file named by its item, and
 * forwards row taps to an optional AdapterView.OnItemClickListener. Each holder registers itself
 * as the click listener of its row view and hands clicks back to the adapter, which reports the
 * adapter position and item id.
 */
package oz.radio.com.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import oz.radio.com.R;
import oz.radio.com.util.GamePojo;

public class ListGamesAdapter extends RecyclerView.Adapter<ListGamesAdapter.GameView> {
    private Context context;
    private List<GamePojo> mItemList;
    private AdapterView.OnItemClickListener mOnitemClickListener;

    public ListGamesAdapter(Context context, List<GamePojo> mItemList) {
        this.context      = context;
        this.mItemList    = mItemList;
    }

    @Override
    public void onBindViewHolder(GameView holder, int position) {
        // Each holder shows the item it is bound to, also when it is recycled.
        GamePojo game = mItemList.get(position);
        // The try-with-resources closes the asset stream after decoding; if the asset cannot be
        // opened the error is printed and the holder keeps whatever bitmap it showed before.
        try (InputStream image = context.getResources().getAssets().open(game.getImg())) {
            holder.image.setImageBitmap(BitmapFactory.decodeStream(image));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public GameView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_game_item, parent, false);
        return new GameView(view, this);
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnitemClickListener = onItemClickListener;
    }

    public void onItemClick(GameView holder) {
        if(mOnitemClickListener != null) {
            // The parent is passed as null because the list is not an AdapterView; taps before a
            // listener is set are dropped, and the position can be RecyclerView.NO_POSITION while
            // a row is being removed.
            mOnitemClickListener.onItemClick(null, holder.itemView, holder.getAdapterPosition(), holder.getItemId());
        }
    }

    class GameView extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public ListGamesAdapter adapter;

        public GameView(View itemView, ListGamesAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            image = itemView.findViewById(R.id.game_image_id);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            adapter.onItemClick(this);
        }
    }
}
