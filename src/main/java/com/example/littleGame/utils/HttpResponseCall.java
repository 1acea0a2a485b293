package com.example.littleGame.utils;

/**
 * Answers of HttpUtils; both are called on a background thread.
 */
public interface HttpResponseCall {
    void onResponse(Object result);

    void onError(Exception e);
}
