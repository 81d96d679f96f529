/*
 * Describes a page by its path, title and JSON properties.
 */
package app.tracking;

import org.json.JSONObject;

public interface PageInfo {

    String path();

    String title();

    JSONObject pageProperties();
}
