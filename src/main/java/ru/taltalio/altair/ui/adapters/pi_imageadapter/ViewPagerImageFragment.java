/*
 * Shows one image from a URL with Universal Image Loader, with a progress bar shown over it until
 * loading ends, and passes taps on the image to the host activity through IImageListener.
 * newInstance records the URL and the screen width in the arguments. onCreateView reads them,
 * starts the load and attaches the listeners. The host activity must implement the interface, and
 * the reference to it is held only between onAttach and onDetach.
 */
package ru.taltalio.altair.ui.adapters.pi_imageadapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ru.taltalio.altair.MainApplication;
import ru.taltalio.altair.R;

public class ViewPagerImageFragment extends Fragment {

    private IImageListener mImageListener;

    private DisplayImageOptions options;

    /**
     * Holds the instance made by the latest newInstance call; each call overwrites it.
     */
    static ViewPagerImageFragment fragment;

    public static final String PARAM_URL = "url_param";
    public static final String PARAM_WIDTH = "width_param";

    public static ViewPagerImageFragment newInstance(String url) {
        fragment = new ViewPagerImageFragment();
        // The display width in pixels at creation time, for example 1080 on a 1080x1920 portrait
        // screen. It is stored in the arguments so onCreateView can read it later.
        int bigSide = MainApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
        Bundle args = new Bundle(2);
        args.putString(PARAM_URL, url);
        args.putInt(PARAM_WIDTH, bigSide);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mImageListener = (IImageListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity " + activity + " must implement " + IImageListener.class.getSimpleName() + " interface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference here makes the click handler below ignore taps after detach.
        mImageListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.item_image, container, false);

        // Arguments are present when the fragment was built by newInstance; if the width key is
        // missing, 320 is used.
        final String url = getArguments().getString(PARAM_URL);

        final int bigside = getArguments().getInt(PARAM_WIDTH, 320);
        if (bigside > 720) {
            // large

        }

        ImageView imageView = (ImageView) result.findViewById(R.id.image);
        imageView.setClickable(true);
        final ProgressBar progress = (ProgressBar) result.findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);

        // The progress bar is stored as the image view's tag so the loading callbacks, which
        // receive only the view, can find it and hide it.
        imageView.setTag(progress);


        // Each end state of the load (failure, completion or cancellation) hides the progress bar.
        // The start callback does nothing because the bar was already made visible above.
        ImageLoader.getInstance().displayImage(url, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                final ProgressBar p = (ProgressBar) view.getTag();
                p.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View imageView, Bitmap res) {
                final ProgressBar p = (ProgressBar) imageView.getTag();
                p.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String s, View imageView) {
                final ProgressBar p = (ProgressBar) imageView.getTag();
                p.setVisibility(View.GONE);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImageListener != null) {
                    mImageListener.onImageSelect();
                }
            }
        });

        return result;

    }


    /**
     * Implemented by the host activity to be told when the image is tapped.
     */
    public interface IImageListener {
        void onImageSelect();

    }
}
