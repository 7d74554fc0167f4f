/*
 * Builds the capability sets for one camera from its Camera2 CameraCharacteristics and fills the
 * collections and flags inherited from CameraCapabilities in one constructor pass. A singleton
 * Camera2Mapper turns platform integer constants into the library's enums, and values it maps to
 * null are dropped. Facings come from every camera the manager lists, while everything else comes
 * from cameraId alone. Sizes can be swapped with flipSizes, and recording sizes are capped by a
 * CamcorderProfile frame size.
 */
package app.camera;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Range;
import android.util.Rational;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import options.CameraCapabilities;

import controls.CameraFacing;
import controls.FlashMode;
import controls.PictureFormat;
import controls.SceneMode;
import controls.WhiteBalanceMode;

import mappers.Camera2Mapper;

import internal.CamcorderProfiles;

import size.AspectRatios;
import size.ImageSize;

import java.util.Set;

/**
 * Camera capabilities for new APIs, based on {@link CameraCharacteristics}.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Capabilities extends CameraCapabilities {

    /**
     * Throws CameraAccessException from the manager lookups, a RuntimeException when the stream
     * configuration map is absent, and IllegalStateException when pictureFormat is not among that
     * map's output format integers.
     */
    public Camera2Capabilities(@NonNull CameraManager manager, 
            @NonNull String cameraId, boolean flipSizes, int pictureFormat) 
            throws CameraAccessException {
        
        Camera2Mapper mapper = Camera2Mapper.getInstance();
        CameraCharacteristics chrs = manager.getCameraCharacteristics(cameraId);

        // Cameras
        for (String id : manager.getCameraIdList()) {
            // Every listed camera is queried, not only cameraId, so the facing list covers the
            // whole device; a missing LENS_FACING or a value the mapper returns null for is
            // skipped.
            Integer facing = manager.getCameraCharacteristics(id)
                .get(CameraCharacteristics.LENS_FACING);
            if (facing != null) {
                CameraFacing f = mapper.getCameraFacing(facing);
                if (f != null) {
                    cameras.add(f);
                }
            }
        }

        // White balance modes
        int[] white = chrs.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
        for (int whiteInt : white) {
            WhiteBalanceMode whiteMode = mapper.getWhiteBalanceMode(whiteInt);
            if (whiteMode != null) {
                whiteBalanceModes.add(whiteMode);
            }
        }

        // Flash modes
        flashModes.add(FlashMode.OFF);
        // OFF is already present, so a camera without a flash unit still reports one flash mode;
        // AE modes are read only when FLASH_INFO_AVAILABLE is true.
        Boolean flashAvailable = chrs.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        if (flashAvailable != null && flashAvailable) {
            int[] controls = chrs.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
            for (int controlInt : controls) {
                // One AE mode can map to several flash modes, so the mapper returns a set that is
                // merged in.
                Set<FlashMode> s = mapper.getFlashModes(controlInt);
                flashModes.addAll(s);
            }
        }

        // Scene modes
        sceneModes.add(SceneMode.OFF);
        int[] scene = chrs.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
        for (int sceneInt : scene) {
            SceneMode s = mapper.getSceneMode(sceneInt);
            if (s != null) {
                sceneModes.add(s);
            }
        }

        // Zoom & focus
        Float maxZoom = chrs.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        if (maxZoom != null) {
            // A maximum digital zoom of exactly 1.0 means no zoom; a null key leaves the inherited
            // value untouched.
            zoomSupported = maxZoom > 1.0F;
        }
        Integer maxAF = chrs.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        Integer maxAE = chrs.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        Integer maxAWB = chrs.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB);
        autoFocusSupported = (maxAF != null && maxAF > 0)
            || (maxAE != null && maxAE > 0)
            || (maxAWB != null && maxAWB > 0);

        // Other stuff
        Range<Integer> ecRange = chrs.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        Rational ecStep = chrs.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        // Both keys must be present and the step non-zero before the range is used, which also
        // keeps the division below from dividing by zero.
        if (ecRange != null && ecStep != null && ecStep.floatValue() != 0) {
            minExposureCompensation = (float) ecRange.getLower() / ecStep.floatValue();
            maxExposureCompensation = (float) ecRange.getUpper() / ecStep.floatValue();
        }
        // Counts as supported only when both bounds are non-zero, so a range with either end at 0
        // is reported as unsupported.
        exposureCompensationSupported = minExposureCompensation != 0
            && maxExposureCompensation != 0;

        // Sizes, formats
        StreamConfigurationMap map = chrs.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            throw new RuntimeException("StreamConfigurationMap is null. Should not happen.");
        }

        boolean isFormatSupported = false;
        for (int i : map.getOutputFormats()) {
            if (i == pictureFormat) {
                isFormatSupported = true;
                break;
            }
        }
        if (!isFormatSupported) {
            throw new IllegalStateException("Picture format not supported: " + pictureFormat);
        }

        for (Size size : map.getOutputSizes(pictureFormat)) {
            // With flipSizes, width and height swap before both the size and its aspect ratio are
            // stored, e.g. 4000x3000 is stored as 3000x4000.
            int w = flipSizes ? size.getHeight() : size.getWidth();
            int h = flipSizes ? size.getWidth() : size.getHeight();
            pictureSizes.add(new ImageSize(w, h));
            pictureAspectRatios.add(AspectRatios.of(w, h));
        }

        // Video sizes
        CamcorderProfile profile = CamcorderProfiles.getById(cameraId, 
            new ImageSize(Integer.MAX_VALUE, Integer.MAX_VALUE));
        // The profile's frame size becomes the upper bound for recording sizes.
        ImageSize profileSize = new ImageSize(profile.videoFrameWidth, 
            profile.videoFrameHeight);
        for (Size size : map.getOutputSizes(MediaRecorder.class)) {
            // The cap is tested on the unswapped MediaRecorder size: with a 1920x1080 profile,
            // 3840x2160 is rejected and 1280x720 kept, and only then swapped.
            if (size.getWidth() <= profileSize.getWidth() && size.getHeight() <= profileSize.getHeight()) {
                int w = flipSizes ? size.getHeight() : size.getWidth();
                int h = flipSizes ? size.getWidth() : size.getHeight();
                videoSizes.add(new ImageSize(w, h));
                videoAspectRatios.add(AspectRatios.of(w, h));
            }
        }

        // FPS
        Range<Integer>[] fpsRanges = chrs.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        if (fpsRanges != null) {
            // Seeded to extremes so the first range replaces them; the result is the lowest lower
            // bound and the highest upper bound, e.g. [15,30], [7,24] and [30,30] give 7 to 30.
            minFps = Float.MAX_VALUE;
            maxFps = -Float.MAX_VALUE;
            for (Range<Integer> range : fpsRanges) {
                minFps = Math.min(minFps, (float) (int) range.getLower());
                maxFps = Math.max(maxFps, (float) (int) range.getUpper());
            }
        } else {
            minFps = 0;
            maxFps = 0;
        }

        // Other stuff
        pictureFormats.add(PictureFormat.JPEG);
        // JPEG is always offered; DNG is added when the capability list contains RAW.
        int[] capabilities = chrs.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        if (capabilities != null) {
            for (int c : capabilities) {
                if (c == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_RAW) {
                    pictureFormats.add(PictureFormat.DNG);
                }
            }
        }

        // YUV_420_888 is added unconditionally, then every output format for which
        // ImageFormat.getBitsPerPixel reports a positive value, which leaves out formats it gives
        // no bit depth for.
        previewFormats.add(ImageFormat.YUV_420_888);
        for (int previewFormat : map.getOutputFormats()) {
            if (ImageFormat.getBitsPerPixel(previewFormat) > 0) {
                previewFormats.add(previewFormat);
            }
        }
    }
}
