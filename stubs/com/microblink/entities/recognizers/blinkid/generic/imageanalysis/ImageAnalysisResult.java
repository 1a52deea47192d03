// Stand-in for the document-scanning SDK's per-side image analysis. The project only hands it on, and the
// stand-in camera analyses nothing, so it carries no data.
package com.microblink.entities.recognizers.blinkid.generic.imageanalysis;

public final class ImageAnalysisResult {
}
