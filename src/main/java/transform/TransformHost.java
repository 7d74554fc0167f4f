package transform;

import androidx.annotation.NonNull;

/**
 * Holds the listener interface of the crop image view (load, rotate and scale events).
 */
public final class TransformHost {

    private TransformHost() {
    }

    public interface TransformListener {
        void onLoadStart();

        void onLoadComplete();

        void onLoadFailure(@NonNull Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }
}
