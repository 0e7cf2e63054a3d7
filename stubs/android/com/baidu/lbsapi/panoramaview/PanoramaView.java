// Stand-in for the Baidu panorama SDK's PanoramaView (stubs/android): a plain FrameLayout that records
// the street-view position and image level asked for; draws nothing.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {
    private PanoramaViewListener listener;
    private double longitude = Double.NaN;
    private double latitude = Double.NaN;
    private int coordType;
    private ImageDefinition imageDefinition;

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    public void setPanorama(double longitude, double latitude, int coordType) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.coordType = coordType;
    }

    public void setPanoramaImageLevel(ImageDefinition definition) {
        imageDefinition = definition;
    }

    /** Stand-in only: the last position asked for (NaN before any), its coordinate type and level. */
    public double getPanoramaLongitude() {
        return longitude;
    }

    public double getPanoramaLatitude() {
        return latitude;
    }

    public int getPanoramaCoordType() {
        return coordType;
    }

    public ImageDefinition getPanoramaImageLevel() {
        return imageDefinition;
    }

    public PanoramaViewListener getPanoramaViewListener() {
        return listener;
    }

    public enum ImageDefinition {
        ImageDefinitionMiddle
    }
}
