/*
 * Shows square thumbnails for a list of local file paths and reports taps through
 * OnItemClickListener. onCreateViewHolder inflates galleryitem into a ThumbViewHolder, whose click
 * handler passes on the holder's current adapter position. onBindViewHolder turns the path into a
 * file URL with IconUtils and loads it into the thumbnail with Glide.
 */
package mo.in.en.diary.Utils;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import mo.in.en.diary.AFApplication;
import mo.in.en.diary.R;

public class ImageAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {


    private final Context context;
    private List<String> paths;
    private OnItemClickListener listener;
    DisplayImageOptions displayOptions;
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public ImageAdapter(Context context, List<String> paths ) {
        this.context=context;
        this.paths=paths;
        // The context must be an Activity whose application is AFApplication, or these casts throw
        // ClassCastException.
        displayOptions=((AFApplication)((Activity) context).getApplication())
                .getDisplayOptions();
    }
    @Override
    public int getItemCount() {
        // The list is stored by reference, so changes the caller makes appear after a notify call.
        return paths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String uri=IconUtils.toFileUrl(paths.get(position));
        // The signature ties each cached entry to its URL. RGB_565 uses 2 bytes per pixel instead
        // of 4, and the disk cache keeps the transformed, centre-cropped result.
        com.bumptech.glide.request.RequestOptions options=new com.bumptech.glide.request.RequestOptions().signature(new com.bumptech.glide.signature.ObjectKey(uri)).format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565).centerCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE);

         com.bumptech.glide.Glide.with(context).load(uri).apply(options)
                .thumbnail(0.5f).into(((ThumbViewHolder)holder).thumbnail);

    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater= LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.galleryitem, parent, false);
        ThumbViewHolder thumbViewHolder = new ThumbViewHolder(view);
        return thumbViewHolder;

    }

    class ThumbViewHolder extends RecyclerView.ViewHolder  {

        public SquaredImageView thumbnail;

        public ThumbViewHolder( View view) {
            super(view);
            thumbnail=(SquaredImageView) view.findViewById(R.id.thumbImage);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view) {
                    // setListener must be called before the first tap. The position is NO_POSITION
                    // (-1) if the item was removed before the click arrived.
                    listener.onItemClick(getAdapterPosition(), view);
                }
            });
        }


    }
}
