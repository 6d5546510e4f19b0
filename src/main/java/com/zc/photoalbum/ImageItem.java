package com.zc.photoalbum;

/**
 * 相册多选时的一项（多选的回调目前没有调用方传入内容）
 */
public class ImageItem {
}
