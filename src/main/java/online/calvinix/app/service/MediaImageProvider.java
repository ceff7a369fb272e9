package online.calvinix.app.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import online.calvinix.app.playlistcore.api.PlaylistItem;

/**
 * Loads the current item's artwork with Glide for the media session and the notification. The
 * listener runs on the main thread each time a new picture is ready. Call on the main thread.
 */
public class MediaImageProvider {
    public final Context context;
    public final Runnable listener;
    public String artworkUrl;
    public Bitmap artwork;
    public final CustomTarget<Bitmap> target = new CustomTarget<Bitmap>(512, 512) {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            artwork = resource;
            listener.run();
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            // Glide takes the bitmap back, so it must not be used any more.
            artwork = null;
        }
    };

    public MediaImageProvider(Context context, Runnable listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Starts loading the item's artwork unless it is the one already loaded or loading.
     */
    public void updateImages(PlaylistItem item) {
        String url = item.getArtworkUrl();
        if (TextUtils.equals(url, artworkUrl)) {
            return;
        }
        artworkUrl = url;
        if (TextUtils.isEmpty(url)) {
            Glide.with(context).clear(target);
        } else {
            Glide.with(context).asBitmap().load(url).into(target);
        }
    }

    /**
     * Null until the artwork is loaded, and when there is none.
     */
    public Bitmap getArtwork() {
        return artwork;
    }
}
