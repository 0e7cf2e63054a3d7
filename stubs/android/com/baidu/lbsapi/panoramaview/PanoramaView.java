// Stand-in for the Baidu panorama SDK's PanoramaView (stubs/android): a plain FrameLayout that records
// the street-view position asked for; draws nothing.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {
    private double longitude = Double.NaN;
    private double latitude = Double.NaN;

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is dropped here, so no load callbacks ever arrive; Baidu's view reports loading
     * through it.
     */
    public void setPanoramaViewListener(PanoramaViewListener listener) {
    }

    public void setPanorama(double longitude, double latitude, int coordType) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public void setPanoramaImageLevel(ImageDefinition definition) {
    }

    /** Stand-in only: the last position asked for (NaN before any). */
    public double getPanoramaLongitude() {
        return longitude;
    }

    public double getPanoramaLatitude() {
        return latitude;
    }

    public enum ImageDefinition {
        ImageDefinitionMiddle
    }
}
