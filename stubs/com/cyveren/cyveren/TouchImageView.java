// Stand-in for the outside TouchImageView widget, which no registry serves: PhotoView does the
// zooming and panning on touch.
package com.cyveren.cyveren;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

public class TouchImageView extends PhotoView {

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
