/*
 * Shows one image from a URL as a pager page, loading it with Picasso into either a zoomable
 * TouchImageView or a plain ImageView that passes taps on to the host activity. getInstance stores
 * the URL and the scaling flag in the fragment arguments, onCreate reads them back, and
 * onCreateView picks the layout from the flag. The host activity must implement IImageListener,
 * which onAttach checks. onCreate also builds a set of Universal Image Loader display options and
 * keeps them in a field.
 */
package ru.taltalio.altair.ui.adapters.imagegallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.squareup.picasso.Picasso;

import ru.taltalio.altair.MainApplication;
import ru.taltalio.altair.R;
import ru.taltalio.altair.ui.widgets.TouchImageView;

public class ImageFragment extends Fragment {

    private String url;
    private boolean isScalableImages;
    private IImageListener mImageListener;
    private DisplayImageOptions options;

    /**
     * Stores the URL and the scaling flag in the arguments Bundle so they survive when the
     * FragmentManager recreates the fragment; onCreate reads them back under the same "url" and
     * "isScalableImages" keys.
     */
    public static ImageFragment getInstance(String url, boolean isScalableImages){
        ImageFragment imageFragment = new ImageFragment();
        Bundle b = new Bundle(2);
        b.putString("url", url);
        b.putBoolean("isScalableImages", isScalableImages);
        imageFragment.setArguments(b);

        return imageFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails at attach time if the host lacks the callback, and it is rethrown with a
        // message naming the activity and the interface rather than failing later on a tap.
        try {
            mImageListener = (IImageListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity " + activity + " must implement " + IImageListener.class.getSimpleName() + " interface");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("ImageFragment", "ImageFragment onActivityCreated "+ getActivity()  + " "+ savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, url stays null and the flag stays false, so the plain, non-zoomable
        // layout is used.
        if (getArguments()!= null){
            url = getArguments().getString("url");
            isScalableImages = getArguments().getBoolean("isScalableImages", false);
        }


        // The same logo drawable is used for loading, empty URI and failure; images are cached in
        // memory and on disk and decoded with power-of-two subsampling in ARGB_8888. The Handler
        // is bound to the thread that runs onCreate.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.logo_taltalio)
                .showImageForEmptyUri(R.drawable.logo_taltalio)
                .showImageOnFail(R.drawable.logo_taltalio)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View v;
        Log.d("fragment", "fragment onCreateView ");

        Log.d("Image", "Image return onCreateView");

        // Zoomable pages get no click listener, so taps on them do not reach IImageListener; only
        // the plain layout forwards taps.
        if (isScalableImages) {

            v = inflater.inflate(R.layout.item_scalable_image, container, false);
            TouchImageView imageView = (TouchImageView) v.findViewById(R.id.image);
            Picasso.with(MainApplication.getInstance()).load(url).into(imageView);
        }  else {
            v = inflater.inflate(R.layout.item_image, container, false);
            ImageView imageView = (ImageView) v.findViewById(R.id.image);
            Picasso.with(MainApplication.getInstance()).load(url).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mImageListener != null) {
                        mImageListener.onImageSelect();
                    }
                }
            });
        }

        return v;

    }

    /**
     * Implemented by the host activity to learn that the plain image was tapped.
     */
    public interface IImageListener  {
        void onImageSelect();

    }
}
