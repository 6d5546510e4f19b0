/*
 * Callback delivering either one selected file path or a list of ImageItem.
 */
package com.zc.camera;

import com.zc.photoalbum.ImageItem;

import java.util.List;

public interface ImageSelectListenerAsy {
    void onSelectedAsy(String filePath);
    void onSelectedAsy(List<ImageItem> lists);
}
