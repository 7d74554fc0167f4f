/*
 * Shows one image in a zoomable PhotoView, loaded with Glide from a url given with a pager
 * position. newInstance stores both values in the arguments bundle, which onCreate reads back; the
 * framework restores that bundle when the fragment is recreated. If the attaching context
 * implements OnPositionTapListener, onCreateView sets up a photo tap handler that reports the
 * fragment's position. The url is treated as network when it starts with "http". Network images
 * use Glide's memory cache and full disk caching, while all other images skip both.
 */
package com.seldalia.cloudbrush3.component.PhotoView;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.dalvevel.cloudbrushcore.fragment.BaseFragment;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;

import uk.co.senab.photoview.PhotoView;

public class SPhotoViewFragment extends BaseFragment<Activity> {


    /**
     * Implemented by a host activity that wants to know which pager position was tapped.
     */
    public interface OnPositionTapListener {
        void onPositionTapped(int position);
    }

    /**
     * Stays null when the context does not implement the interface, and then no tap handler is
     * installed.
     */
    private OnPositionTapListener listener;

    private String url;
    private int position;

    /**
     * Argument keys, shared by newInstance when it writes and onCreate when it reads.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_POSITION = "position";

    public static SPhotoViewFragment newInstance(String url, int position) {
        SPhotoViewFragment f = new SPhotoViewFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putInt(KEY_POSITION, position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttachContext(Context context) {
        super.onAttachContext(context);

        // An attaching activity that implements OnPositionTapListener receives
        // photo tap events.
        if (context instanceof OnPositionTapListener) {
            listener = (OnPositionTapListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments, url stays null and position stays 0.
        if (bundle != null) {
            url = bundle.getString(KEY_URL);
            position = bundle.getInt(KEY_POSITION);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s_image_view, container, false);

        PhotoView photoView = (PhotoView) view.findViewById(R.id.photoView);

        // Long clicks are consumed; photo taps are passed on to the listener.
        photoView.setOnLongClickListener(v -> true);
        if (listener != null) {
            // The listener is set in onAttachContext, which runs before the view is created, so
            // this check sees the final host.
            photoView.setOnPhotoTapListener((view1, x, y) -> onPhotoTap(view1, x, y));
        }
        // A prefix test, so a url beginning with "https" also counts as network, while a null url
        // or a local path gives false.
        boolean net = url != null && url.startsWith("http");

        // A local image skips the memory cache (skipMemoryCache(true)), so every load reads it
        // again.
        RequestBuilder<?> request = Glide.with(mContext)
                .load(url)
                .skipMemoryCache(!net);
        // DiskCacheStrategy.ALL keeps both the original and the transformed data for network
        // images; NONE stores nothing for local ones.
        request = request.diskCacheStrategy(net ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE);
        request.into(photoView);

        return view;
    }

    /**
     * The tap coordinates are ignored; only the fragment's pager position is reported.
     */
    private void onPhotoTap(View view, float x, float y) {
        listener.onPositionTapped(position);
    }
}
