package model;

/**
 * The options of one load, passed to each ModelLoader asked about it.
 */
public class LoadOptions {
}
