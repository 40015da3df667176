/*
 * Listener for a download: long progress, then file path with bitmap, or error text.
 */
package com.example.care24.bridge.Retro;

import android.graphics.Bitmap;

public interface DownloadCallbacks {
  void onUpdate(long progress);

  void onSuccess(String filePath, Bitmap bitmap);

  void onFailure(String error);
}
