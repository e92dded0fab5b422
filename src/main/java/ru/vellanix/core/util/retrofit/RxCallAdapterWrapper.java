/*
 * Wraps a Retrofit RxJava 2 call adapter so that HttpException errors from the adapted stream are
 * replaced by what an ApiErrorParser returns, while other errors pass through unchanged. The
 * constructor reduces the declared return type to a type code once. adapt lets the inner adapter
 * build the stream and then attaches an onErrorResumeNext suited to that reactive type. Each
 * variant goes through transform, which builds an erroring Observable and converts it to the
 * target type. A type not in the known set is returned without error mapping.
 */
package ru.vellanix.core.util.retrofit;

import android.support.annotation.NonNull;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

import org.reactivestreams.Publisher;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;

import ru.vellanix.core.util.Assertions;

final class RxCallAdapterWrapper<R, T> implements CallAdapter<R, Object> {

  private static final int TYPE_OBSERVABLE = 0;
  private static final int TYPE_SINGLE = 1;
  private static final int TYPE_MAYBE = 2;
  private static final int TYPE_FLOWABLE = 3;
  private static final int TYPE_COMPLETABLE = 4;
  private static final int TYPE_UNKNOWN = -1;

  private final CallAdapter<R, Object> mAdapter;
  private final ApiErrorParser<?> mErrorParser;
  /**
   * One of the TYPE_ codes, worked out from the raw return class in the constructor, so adapt
   * needs no reflection per call.
   */
  private final int mType;

  public RxCallAdapterWrapper(@NonNull final Type type, @NonNull final CallAdapter<R, Object> adapter, @NonNull final ApiErrorParser<?> errorParser) {
    Assertions.throwIfNull(adapter, errorParser);
    mAdapter = adapter;
    mErrorParser = errorParser;
    mType = getType(type);
  }

  @Override
  public Type responseType() {
    // Delegated so Retrofit converts the body exactly as the inner adapter expects.
    return mAdapter.responseType();
  }

  @Override
  public Object adapt(@NonNull final Call<R> call) {
    // The inner adapter builds the stream for the declared type; for example, Single<User> gives a
    // Single.
    final Object adapted = mAdapter.adapt(call);
    switch (mType) {
      // With raw types the method reference is ambiguous, so the cast picks the onErrorResumeNext
      // overload that takes a function rather than a fallback source.
      case TYPE_OBSERVABLE: return ((Observable) adapted).onErrorResumeNext((Function<Throwable, ObservableSource>) this::transform);
      case TYPE_SINGLE: return ((Single) adapted).onErrorResumeNext((Function<Throwable, SingleSource>) this::transformToSingle);
      case TYPE_MAYBE: return ((Maybe) adapted).onErrorResumeNext((Function<Throwable, MaybeSource>) this::transformToMaybe);
      case TYPE_FLOWABLE: return ((Flowable) adapted).onErrorResumeNext((Function<Throwable, Publisher>) this::transformToFlowable);
      case TYPE_COMPLETABLE: return ((Completable) adapted).onErrorResumeNext(this::transformToCompletable);
      // Left as the inner adapter built it, with no error mapping.
      default: return adapted;
    }
  }

  private static int getType(@NonNull final Type type) {
    // Only the raw class matters; for example, Single<Response<User>> resolves to Single and gives
    // TYPE_SINGLE.
    final Class<?> clazz = getRawType(type);
    if (clazz == Observable.class) {
      return TYPE_OBSERVABLE;
    } else if (clazz == Completable.class) {
      return TYPE_COMPLETABLE;
    } else if (clazz == Maybe.class) {
      return TYPE_MAYBE;
    } else if (clazz == Single.class) {
      return TYPE_SINGLE;
    } else if (clazz == Flowable.class) {
      return TYPE_FLOWABLE;
    } else {
      return TYPE_UNKNOWN;
    }
  }

  private Observable transform(final Throwable throwable) {
    // parseError must not return null, because Observable.error rejects a null throwable.
    return Observable.error(processError(throwable, mErrorParser));
  }

  private Single transformToSingle(final Throwable throwable) {
    // The source emits only an error, so singleOrError just passes that error on as a Single; the
    // other conversions below rely on the same fact.
    return transform(throwable).singleOrError();
  }

  private Maybe transformToMaybe(final Throwable throwable) {
    return transform(throwable).singleElement();
  }

  private Flowable transformToFlowable(final Throwable throwable) {
    // No items are ever emitted, so the backpressure strategy is never used.
    return transform(throwable).toFlowable(BackpressureStrategy.ERROR);
  }

  private Completable transformToCompletable(final Throwable throwable) {
    return transform(throwable).ignoreElements();
  }

  private static Throwable processError(final Throwable throwable, final ApiErrorParser<?> errorParser) {
    Throwable newThrowable = throwable;
    // Only HttpException, meaning a non-2xx response, is mapped; other failures such as
    // IOException keep their original type.
    if (newThrowable instanceof HttpException) {
      newThrowable = errorParser.parseError(((HttpException) newThrowable));
    }
    return newThrowable;
  }

  /**
   * Reduces any reflective Type to its erasure. For example, ? extends Foo becomes Foo through its
   * first upper bound, List<String>[] becomes the List[] class by way of a zero-length array, and
   * a type variable becomes Object, which getType classifies as TYPE_UNKNOWN.
   */
  private static Class<?> getRawType(@NonNull Type type) {
    if (type instanceof Class<?>) {
      // Type is a normal class.
      return (Class<?>) type;
    }
    if (type instanceof ParameterizedType) {
      final ParameterizedType parameterizedType = (ParameterizedType) type;
      final Type rawType = parameterizedType.getRawType();
      if (!(rawType instanceof Class)) {
        // A parameterized type whose raw part is not a Class cannot be classified.
        throw new IllegalArgumentException();
      }
      return (Class<?>) rawType;
    }
    if (type instanceof GenericArrayType) {
      return Array.newInstance(getRawType(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
    }
    if (type instanceof TypeVariable) {
      // Type variables resolve to Object.
      return Object.class;
    }
    if (type instanceof WildcardType) {
      return getRawType(((WildcardType) type).getUpperBounds()[0]);
    }
    // Any other Type implementation is rejected, naming the type and its class.
    throw new IllegalArgumentException("Expected a Class, ParameterizedType, or GenericArrayType, but <" + type + "> is of type " + type.getClass().getName());
  }
}
