package app.convert;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Marker interface carrying {@link ParametersAreNonnullByDefault}.
 */
@ParametersAreNonnullByDefault
public interface NonnullByDefault {
}
