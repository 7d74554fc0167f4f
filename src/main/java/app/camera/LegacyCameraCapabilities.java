/*
 * Builds the same capability sets from the legacy Camera.Parameters of an already opened camera,
 * filling the inherited collections in one constructor pass. Facings come from the static Camera
 * info of every camera on the device; white balance, flash and scene modes arrive as strings that
 * LegacyCameraMapper turns into enums, dropping those it maps to null. Video sizes are capped by
 * the frame size of the CamcorderProfile chosen by cameraQuality, and flipSizes swaps width and
 * height of each stored size.
 */
package app.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;

import androidx.annotation.NonNull;

import options.CameraCapabilities;

import controls.CameraFacing;
import controls.FlashMode;
import controls.PictureFormat;
import controls.SceneMode;
import controls.WhiteBalanceMode;

import mappers.LegacyCameraMapper;

import internal.CamcorderProfiles;

import size.AspectRatios;
import size.ImageSize;

import java.util.List;

/**
 * Camera capabilities for old APIs, based on {@link Camera.Parameters}.
 */
public class LegacyCameraCapabilities extends CameraCapabilities {

    public LegacyCameraCapabilities(@NonNull Camera.Parameters parameters, 
                                   int cameraQuality, boolean flipSizes) {
        LegacyCameraMapper mapper = LegacyCameraMapper.getInstance();

        // Cameras
        Camera.CameraInfo info = new Camera.CameraInfo();
        // One CameraInfo is reused; each getCameraInfo call overwrites it, so its facing is read
        // before the next iteration.
        int n = Camera.getNumberOfCameras();
        for (int i = 0; i < n; i++) {
            Camera.getCameraInfo(i, info);
            CameraFacing facing = mapper.getCameraFacing(info.facing);
            if (facing != null) {
                cameras.add(facing);
            }
        }

        // White balance modes
        List<String> white = parameters.getSupportedWhiteBalance();
        // A null list means the setting is unsupported, and nothing is added.
        if (white != null) {
            for (String whiteStr : white) {
                WhiteBalanceMode balance = mapper.getWhiteBalanceMode(whiteStr);
                if (balance != null) {
                    whiteBalanceModes.add(balance);
                }
            }
        }

        // Flash modes
        flashModes.add(FlashMode.OFF);
        // OFF is always offered, even when the camera reports no flash modes.
        List<String> flash = parameters.getSupportedFlashModes();
        if (flash != null) {
            for (String flashStr : flash) {
                FlashMode f = mapper.getFlashMode(flashStr);
                if (f != null) {
                    flashModes.add(f);
                }
            }
        }

        // Scene modes
        sceneModes.add(SceneMode.OFF);
        List<String> scene = parameters.getSupportedSceneModes();
        if (scene != null) {
            for (String sceneStr : scene) {
                SceneMode s = mapper.getSceneMode(sceneStr);
                if (s != null) {
                    sceneModes.add(s);
                }
            }
        }

        // Zoom & focus
        zoomSupported = parameters.isZoomSupported();
        // Only FOCUS_MODE_AUTO counts; other focus modes such as continuous ones do not set this
        // flag.
        autoFocusSupported = parameters.getSupportedFocusModes().contains(
            Camera.Parameters.FOCUS_MODE_AUTO);

        // Other stuff
        float step = parameters.getExposureCompensationStep();
        // The parameters give compensation as integer indices, so multiplying by the step yields
        // EV, e.g. indices -12..12 with step 1/6 give -2 to 2.
        minExposureCompensation = parameters.getMinExposureCompensation() * step;
        maxExposureCompensation = parameters.getMaxExposureCompensation() * step;
        exposureCompensationSupported = (parameters.getMinExposureCompensation() != 0 
            || parameters.getMaxExposureCompensation() != 0);

        // Picture sizes
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            int w = flipSizes ? size.height : size.width;
            int h = flipSizes ? size.width : size.height;
            pictureSizes.add(new ImageSize(w, h));
            pictureAspectRatios.add(AspectRatios.of(w, h));
        }

        // Video sizes
        CamcorderProfile profile = CamcorderProfiles.get(cameraQuality, 
            new ImageSize(Integer.MAX_VALUE, Integer.MAX_VALUE));
        ImageSize profileSize = new ImageSize(profile.videoFrameWidth,
            profile.videoFrameHeight);
        // This local list shadows the inherited videoSizes field, which is why the adds below go
        // through this.videoSizes.
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        if (videoSizes != null) {
            for (Camera.Size size : videoSizes) {
                // Sizes larger than the profile frame in either dimension are skipped; the check
                // is made before any swap.
                if (size.width <= profileSize.getWidth() && size.height <= profileSize.getHeight()) {
                    int w = flipSizes ? size.height : size.width;
                    int h = flipSizes ? size.width : size.height;
                    this.videoSizes.add(new ImageSize(w, h));
                    videoAspectRatios.add(AspectRatios.of(w, h));
                }
            }
        } else {
            // No video sizes reported: use the preview sizes up to profileSize
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (size.width <= profileSize.getWidth() && size.height <= profileSize.getHeight()) {
                    int w = flipSizes ? size.height : size.width;
                    int h = flipSizes ? size.width : size.height;
                    this.videoSizes.add(new ImageSize(w, h));
                    videoAspectRatios.add(AspectRatios.of(w, h));
                }
            }
        }

        // FPS
        minFps = Float.MAX_VALUE;
        maxFps = -Float.MAX_VALUE;
        for (int[] fpsRange : parameters.getSupportedPreviewFpsRange()) {
            // Legacy ranges are in frames per second times 1000, so {15000, 30000} becomes 15 to
            // 30; the result is the minimum of lower bounds and maximum of upper bounds over all
            // ranges.
            float min = (float) (fpsRange[0]) / 1000.0F;
            float max = (float) (fpsRange[1]) / 1000.0F;
            minFps = Math.min(minFps, min);
            maxFps = Math.max(maxFps, max);
        }

        // Other stuff
        pictureFormats.add(PictureFormat.JPEG);
        // The only picture format is JPEG and the only preview format is NV21.
        previewFormats.add(ImageFormat.NV21);
    }
}
