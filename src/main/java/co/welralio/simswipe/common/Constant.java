package co.welralio.simswipe.common;

import co.welralio.simswipe.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Constants shared by the app
 */
public interface Constant {

    // image loader options for project images
    DisplayImageOptions display_option = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.photo_placeholder)
            .showImageForEmptyUri(R.drawable.photo_placeholder)
            .showImageOnFail(R.drawable.photo_placeholder)
            .cacheInMemory(true)
            .build();
}
