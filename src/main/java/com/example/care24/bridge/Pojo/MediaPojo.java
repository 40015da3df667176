package com.example.care24.bridge.Pojo;

/**
 * The parsed result of a media upload, as UploadImageCallBacks hands it on.
 */
public class MediaPojo {
}
