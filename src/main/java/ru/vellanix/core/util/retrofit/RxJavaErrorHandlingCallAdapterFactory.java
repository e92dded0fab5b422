/*
 * Retrofit call adapter factory that delegates to an RxJava 2 adapter factory and wraps each
 * adapter it returns, so that HTTP errors from every Rx return type pass through one
 * ApiErrorParser. The factory is meant to be registered in place of the plain
 * RxJava2CallAdapterFactory. The one-argument create builds that delegate with
 * RxJava2CallAdapterFactory.create().
 */
package ru.vellanix.core.util.retrofit;

import android.support.annotation.NonNull;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import ru.vellanix.core.util.Assertions;

public class RxJavaErrorHandlingCallAdapterFactory extends CallAdapter.Factory {

  private final RxJava2CallAdapterFactory mFactory;
  private final ApiErrorParser<?> mErrorParser;

  public RxJavaErrorHandlingCallAdapterFactory(@NonNull final RxJava2CallAdapterFactory factory, @NonNull final ApiErrorParser<?> errorParser) {
    Assertions.throwIfNull(factory, errorParser);
    mFactory = factory;
    mErrorParser = errorParser;
  }

  /**
   * Lets the caller pass a delegate configured differently, for example with a scheduler.
   */
  public static RxJavaErrorHandlingCallAdapterFactory create(@NonNull final RxJava2CallAdapterFactory factory, @NonNull final ApiErrorParser<?> errorParser) {
    Assertions.throwIfNull(factory, errorParser);
    return new RxJavaErrorHandlingCallAdapterFactory(factory, errorParser);
  }

  public static RxJavaErrorHandlingCallAdapterFactory create(@NonNull final ApiErrorParser<?> errorParser) {
    Assertions.throwIfNull(errorParser);
    return new RxJavaErrorHandlingCallAdapterFactory(RxJava2CallAdapterFactory.create(), errorParser);
  }

  @Override
  public CallAdapter<?, ?> get(final Type type, final Annotation[] annotations, final Retrofit retrofit) {
    // Kept raw because the delegate returns a wildcard adapter, which the wrapper's constructor
    // takes as CallAdapter<R, Object>.
    final CallAdapter adapter = mFactory.get(type, annotations, retrofit);
    // Not an Rx type: null lets Retrofit ask its other factories.
    if (adapter == null) {
      return null;
    }
    // All wrappers share this single parser instance, so it is called from any thread a call's
    // error arrives on.
    return new RxCallAdapterWrapper<>(type, adapter, mErrorParser);
  }
}
