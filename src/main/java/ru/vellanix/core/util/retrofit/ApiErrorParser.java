/*
 * Turns a Retrofit HttpException into the caller's own throwable type.
 */
package ru.vellanix.core.util.retrofit;

import android.support.annotation.NonNull;

import retrofit2.HttpException;

public interface ApiErrorParser<T extends Throwable> {

  T parseError(@NonNull final HttpException e);
}
