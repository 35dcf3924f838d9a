// Stand-in for PhotoView 2's attacher: hands on to the PhotoViewAttacher of the served 1.2.4
// library.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
