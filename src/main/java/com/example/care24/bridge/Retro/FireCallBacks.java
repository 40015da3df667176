/*
 * Result listener receiving either the API response text or an error message.
 */
package com.example.care24.bridge.Retro;

public interface FireCallBacks {

  void onSuccess(String apiResponse);

  void onFailure(String errorMessage);
}
