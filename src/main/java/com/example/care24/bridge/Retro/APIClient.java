package com.example.care24.bridge.Retro;

import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.PreferenceProvider;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit client for the REST back end. The base URL is the base_url string resource,
 * and replies and text parts go through the scalars converter as plain strings.
 */
public class APIClient {

    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(PreferenceProvider.getContext().getString(R.string.base_url))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
    }
}
