// Stand-in for CropImageView of Android Image Cropper (com.theartofdev.edmodo:android-image-cropper): only its
// Guidelines option; the stand-in's crop screen has no view to draw them on.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        ON
    }
}
