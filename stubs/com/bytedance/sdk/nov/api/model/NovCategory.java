// Stand-in for the ByteDance novel SDK (com.bytedance.sdk.nov): a story category with its children.
package com.bytedance.sdk.nov.api.model;

import java.util.ArrayList;
import java.util.List;

public class NovCategory {
    private final int id;
    private final String name;
    private final List<NovCategory> children = new ArrayList<>();

    public NovCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<NovCategory> getChildren() {
        return children;
    }
}
