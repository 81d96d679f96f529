/*
 * Holds image-picking options (maximum count, camera, compression, preview, crop) as public
 * fields, filled through the nested Builder. The Builder's constructor sets the defaults: camera,
 * compression and preview on, crop off, and a maximum count of 0.
 */
package com.obbevel.mygold.utils;

public class ImageConfig {
    /**
     * 最大图片选择数量
     * int
     */
    public int maxCount;

    /**
     * 是否弹出拍照
     * boolean
     */
    public boolean cameraEnabled;


    /**
     * 是否压缩
     * boolean
     */
    public boolean compressEnabled;

    /**
     * 是否预览
     * boolean
     */
    public boolean previewEnabled;

    /**
     * 是否裁剪
     * boolean
     */
    public boolean cropEnabled;

    public ImageConfig() {

    }

    /**
     * build returns the same object the setters change, so a setter called after build still
     * alters the returned config, and repeated build calls share one instance.
     */
    public static class Builder {
        public ImageConfig config;
        public Builder(){
            config = new ImageConfig();
            setCameraEnabled(true);
            // 0 is only the default; what it means is left to the code that reads maxCount.
            setMaxCount(0);
            setCropEnabled(false);
            setCompressEnabled(true);
            setPreviewEnabled(true);
        }

        public ImageConfig build(){
            return config;
        }

        public Builder setCameraEnabled(boolean cameraEnabled) {
            config.cameraEnabled = cameraEnabled;
            return this;
        }

        public Builder setCompressEnabled(boolean compressEnabled) {
            config.compressEnabled = compressEnabled;
            return this;
        }

        public Builder setMaxCount(int maxCount) {
            config.maxCount = maxCount;
            return this;
        }

        public Builder setPreviewEnabled(boolean previewEnabled) {
            config.previewEnabled = previewEnabled;
            return this;
        }

        public Builder setCropEnabled(boolean cropEnabled) {
            config.cropEnabled = cropEnabled;
            return this;
        }
    }
}
