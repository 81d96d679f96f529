package com.obbevel.mygold.drama;

/**
 * One choice of the "not interested" popup: key is sent as the comment reason, value is the text
 * shown.
 */
public class CloseOptionModel {
    public String key;
    public String value;

    public CloseOptionModel() {
    }

    public CloseOptionModel(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
