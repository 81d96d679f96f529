package com.obbevel.mygold.drama;

import java.util.List;

/**
 * The drama preference prompt (the config's hobbyToast): a title, a skip text and up to three
 * options.
 */
public class SexDramaModel {
    public String title;
    public String jumpText;
    public List<Option> options;

    public static class Option {
        /** The value reported to the server, e.g. "female" or "male". */
        public String value;
        public String desc;
        public String subDesc;
    }
}
