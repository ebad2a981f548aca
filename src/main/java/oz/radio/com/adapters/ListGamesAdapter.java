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
import java.util.List;

import oz.radio.com.R;
import oz.radio.com.util.GamePojo;

public class ListGamesAdapter extends RecyclerView.Adapter<ListGamesAdapter.GameView> {
    private Context context;
    private List<GamePojo> mItemList;
    /**
     * Counter used to choose the item inside onCreateViewHolder, not inside onBindViewHolder.
     */
    private int position = 0;
    private AdapterView.OnItemClickListener mOnitemClickListener;

    public ListGamesAdapter(Context context, List<GamePojo> mItemList) {
        this.context      = context;
        this.mItemList    = mItemList;
    }

    @Override
    public void onBindViewHolder(GameView holder, int position) { }

    @Override
    public GameView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_game_item, parent, false);
        // Each new holder takes the next item in order. Recycled holders keep their first image,
        // and the index runs past the list if more holders are created than there are items.
        GamePojo game = mItemList.get(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.game_image_id);
        try {
            // The image path is read as an asset path. If the asset is missing, the row has no
            // image.
            imageView.setImageBitmap(BitmapFactory.decodeStream( context.getResources().getAssets().open(
                    game.getImg()
            )));
        } catch (IOException e) {
            e.printStackTrace();
        }
        position++;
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
            // The parent is passed as null, so the receiving listener must not use it.
            mOnitemClickListener.onItemClick(null, holder.itemView, holder.getAdapterPosition(), holder.getItemId());
        }
    }

    class GameView extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public ListGamesAdapter adapter;

        public GameView(View itemView, ListGamesAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            image = (ImageView) itemView.findViewById(R.id.game_image_id);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            adapter.onItemClick(this);
        }
    }
}
