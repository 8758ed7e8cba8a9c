/*
 * Shows images with titles in a RecyclerView, taking the count, titles, URLs and click handling
 * from an ImagesProvider set through setProvider. Each bind stores the position in the holder,
 * sets the title and starts a load through ImageLoaderBridge with a callback that puts in a
 * broken-image drawable on error. Item ids equal positions, and setup turns on stable ids.
 */
package pl.telraria.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.ImageView;

import pl.telraria.app.R;
import pl.telraria.utils.ImageLoaderBridge;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.Holder> {

    protected ImageLoaderBridge imageLoaderBridge;

    /**
     * setHasStableIds throws once observers are registered, so setup must run before the adapter
     * is attached; the check skips the call when ids are already stable.
     */
    protected void setup() {
        if (!hasStableIds()) setHasStableIds(true);
    }

    private ImagesProvider provider;

    public void setProvider(ImagesProvider provider) {
        this.provider = provider;
    }

    public interface ImagesProvider {

        void onImageClicked(int position);

        String getImageTitle(int position);

        String getImageUrl(int position);

        int getCount();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView image;
        private final TextView title;
        /**
         * Recorded on each bind so a click reports the row this holder currently shows.
         */
        private int position;

        public ImageView getImage() {
            return image;
        }

        public TextView getTitle() {
            return title;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(carbon.R.id.image);
            title = itemView.findViewById(carbon.R.id.title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The provider must be set before the first click, as it is dereferenced here.
            provider.onImageClicked(position);
        }
    }


    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.setPosition(position);
        holder.getTitle().setText(provider.getImageTitle(position));
        // If the load fails the row shows a broken-image icon; success needs no extra step here.
        imageLoaderBridge.load(holder.getImage(), provider.getImageUrl(position), 2L, new ImageLoaderBridge.ImageLoadedCallback() {
            @Override
            public void onError() {
                holder.getImage().setImageResource(R.drawable.ic_broken_image_48);
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    @Override
    public int getItemCount() {
        return provider.getCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
