/*
 * Reports an upload result as a MediaPojo, or a failure message.
 */
package com.example.care24.bridge.Retro;

import com.example.care24.bridge.Pojo.MediaPojo;

public interface UploadImageCallBacks {
    public void onSuccess(MediaPojo result);

    public void onFailure(String result);
}
