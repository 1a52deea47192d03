// Stand-in for the face-scan SDK's look-and-feel settings: plain holders of the colours, fonts,
// images and sizes the app sets for the session screens (FaceTecSDK.setCustomization keeps them).
package com.facetec.sdk;

import android.graphics.Color;
import android.graphics.Typeface;

public class FaceTecCustomization {
    public final FrameCustomization frameCustomization = new FrameCustomization();
    public final OverlayCustomization overlayCustomization = new OverlayCustomization();
    public final GuidanceCustomization guidanceCustomization = new GuidanceCustomization();
    public final ResultScreenCustomization resultScreenCustomization = new ResultScreenCustomization();
    public final OvalCustomization ovalCustomization = new OvalCustomization();
    public final FeedbackCustomization feedbackCustomization = new FeedbackCustomization();
    public final FaceTecVocalGuidanceCustomization vocalGuidanceCustomization = new FaceTecVocalGuidanceCustomization();
    public final FaceTecCancelButtonCustomization cancelButtonCustomization = new FaceTecCancelButtonCustomization();

    public static class FrameCustomization {
        public int backgroundColor = Color.WHITE;
        public int borderColor;
    }

    public static class OverlayCustomization {
        public int backgroundColor;
        public boolean showBrandingImage;
    }

    public static class GuidanceCustomization {
        public int backgroundColors;
        public int foregroundColor = Color.BLACK;
        public int readyScreenHeaderTextColor;
        public int readyScreenSubtextTextColor;
        public int buttonBackgroundDisabledColor;
        public int buttonBackgroundNormalColor;
        public int retryScreenHeaderTextColor;
        public int retryScreenSubtextTextColor;
        public int retryScreenImageBorderColor;
        public int retryScreenIdealImage;
        public Typeface headerFont;
        public Typeface subtextFont;
        public Typeface buttonFont;
        public Typeface readyScreenHeaderFont;
        public Typeface readyScreenSubtextFont;
        public Typeface retryScreenHeaderFont;
        public Typeface retryScreenSubtextFont;
        public int buttonCornerRadius;
        public int buttonTextNormalColor;
        public int buttonTextDisabledColor;
        public int readyScreenTextBackgroundCornerRadius;
        public int retryScreenImageCornerRadius;
        public int cameraPermissionsScreenImage;
    }

    public static class ResultScreenCustomization {
        public int uploadProgressFillColor;
        public int uploadProgressTrackColor;
        public int customResultAnimationSuccess;
        public int customStaticResultAnimationSuccess;
        public int customResultAnimationUnsuccess;
        public int customActivityIndicatorImage;
        public Typeface messageFont;
        public int backgroundColors;
        public int foregroundColor;
    }

    public static class OvalCustomization {
        public int progressColor1;
        public int progressColor2;
        public int strokeColor;
        public int progressRadialOffset;
        public int progressStrokeWidth;
    }

    public static class FeedbackCustomization {
        public int backgroundColors;
        public int textColor;
    }
}
