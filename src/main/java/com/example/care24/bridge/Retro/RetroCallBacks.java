/*
 * Result listener receiving either a success string or an error message.
 */
package com.example.care24.bridge.Retro;

public interface RetroCallBacks {

  void onSuccess(String array);

  void onFailure(String errorMessage);
}
