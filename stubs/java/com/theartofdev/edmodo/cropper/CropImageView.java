package com.theartofdev.edmodo.cropper;

/**
 * Stand-in for the image cropper's view (the cropper library is not served); only its guidelines
 * option is named by callers.
 */
public final class CropImageView {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    private CropImageView() {
    }
}
