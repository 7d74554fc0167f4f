/*
 * One page of the photo pager: loads a single image from a URL into a zoomable view and forwards
 * taps to the hosting activity. newInstance stores the URL and position as arguments, and onCreate
 * reads them back. onAttachContext takes the host as listener if it implements PhotoTapListener,
 * and onCreateView wires taps and starts the image load.
 */
package com.seldalia.cloudbrush3.component.PhotoView;

import androidx.annotation.NonNull;

import app.ui.base.BaseLazyFragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.Nullable;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewFragment extends BaseLazyFragment<Activity> {
    public static final String ARG_URL = "url";
    public static final String ARG_POSITION = "position";

    public String url;
    public int position;
    public PhotoTapListener listener;

    public PhotoViewFragment() {
    }

    /**
     * Returns true so each long press is reported as consumed.
     */
    private static boolean allowLongClick(View view) {
        return true;
    }

    public static PhotoViewFragment newInstance(String url, int position) {
        PhotoViewFragment f = new PhotoViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putInt(ARG_POSITION, position);
        f.setArguments(args);
        return f;
    }

    public final void onPhotoTap(View view, float x, float y) {
        // Registered only when a listener exists, so listener is non-null here. The tap
        // coordinates are ignored and the page's own position is sent.
        listener.onPhotoTapped(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString(ARG_URL);
            position = args.getInt(ARG_POSITION);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_photo_view, container, false);
        PhotoView photoView = layout.findViewById(R.id.photo_view_item_image);
        photoView.setOnLongClickListener(PhotoViewFragment::allowLongClick);
        if (listener != null) {
            photoView.setOnPhotoTapListener(this::onPhotoTap);
        }
        // Any URL starting with "http", https included, counts as remote, and a null URL counts as
        // local. Local loads also skip the memory cache.
        boolean isHttpUrl = url != null && url.startsWith("http");
        // Remote images use the disk cache; local files skip it
        RequestBuilder<Drawable> dbBuilder = Glide
                .with(activity)
                .load(url)
                .skipMemoryCache(!isHttpUrl)
                .diskCacheStrategy(isHttpUrl ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE);
        dbBuilder.into(photoView);
        return layout;
    }

    @Override
    public void onAttachContext(Context context) {
        super.onAttachContext(context);
        // A host that does not implement the interface leaves listener null, and photo taps then
        // go unhandled.
        if (context instanceof PhotoTapListener) {
            listener = (PhotoTapListener) context;
        }
    }


    public interface PhotoTapListener {
        void onPhotoTapped(int position);
    }

}
