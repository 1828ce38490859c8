package com.britevik.common;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoadTool {

    /**
     * Options for the certification and loan product pictures: kept in memory and on disk.
     */
    public static DisplayImageOptions optionsCash = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
}
