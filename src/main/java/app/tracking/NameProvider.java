/*
 * Supplies one string value, which may be null.
 */
package app.tracking;

import androidx.annotation.Nullable;

public interface NameProvider {

    @Nullable
    String getValue();
}
