package ru.vellanix.core.widget.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ru.vellanix.core.util.Assertions;
import ru.vellanix.core.util.function.BiPredicate;
import ru.vellanix.core.util.throwables.Impossibru;

public final class RecyclerViewAdapterHelper {

    /**
     * Throws so the class cannot be created, not even through reflection.
     */
    private RecyclerViewAdapterHelper() {
        throw new Impossibru();
    }

    @NonNull
    private static <T> DiffUtil.DiffResult diff(@NonNull List<T> oldItems,
                                                @Nullable List<T> newItems,
                                                @NonNull BiPredicate<T, T> areItemsSamePredicate) {

        Assertions.throwIfNull(oldItems, areItemsSamePredicate);
        // The callback reads oldItems lazily while the diff runs, so this list must not change
        // until calculateDiff returns.
        return DiffUtil.calculateDiff(new ListDiffCallback<T>(oldItems, newItems) {
            @Override
            public boolean areItemsTheSame(T oldItem, T newItem) {
                return areItemsSamePredicate.test(oldItem, newItem);
            }
        });
    }

    /**
     * Обновляет контент адаптера, в случае когда контент адаптера представлен в виде List<T>
     *
     * @param adapter                контейнер, с которым работаем
     * @param items                  текущий набор данных адаптера, необходим для подсчета дифа
     * @param newItems               новый набор данных адаптера
     * @param areItemsSamePredicate  ф-я сравнения айтемов (является ли айтем одним и тем же)
     */
    public static <T> void setAdapterItems(@NonNull RecyclerView.Adapter<?> adapter,
                                           @NonNull final List<T> items,
                                           @Nullable List<T> newItems,
                                           @NonNull BiPredicate<T, T> areItemsSamePredicate) {

        Assertions.throwIfNull(adapter, items, areItemsSamePredicate);

        // The diff must come first: items is the old list, and clearing it first would diff
        // against an empty list.
        DiffUtil.DiffResult result = diff(items, newItems, areItemsSamePredicate);
        // The list is replaced before dispatching, because the adapter reads its size and items
        // from it during the updates. A null newItems leaves the adapter empty.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        result.dispatchUpdatesTo(adapter);
    }

    /**
     * Обновляет контент адаптера, в случае когда контент адаптера представлен в виде List<T>
     *
     * В данном случае диффы посчитаются асинхронно
     *
     * @param adapter                контейнер, с которым работаем
     * @param items                  текущий набор данных адаптера, необходим для подсчета дифа
     * @param newItems               новый набор данных адаптера
     * @param areItemsSamePredicate  ф-я сравнения айтемов (является ли айтем одним и тем же)
     * @param disposable             подписка на вычисление дифов, при новом вызове предыдущее вычисление отменяется
     */
    public static <T> void setAdapterItemsAsync(@NonNull RecyclerView.Adapter<?> adapter,
                                                @NonNull final List<T> items,
                                                @Nullable List<T> newItems,
                                                @NonNull BiPredicate<T, T> areItemsSamePredicate,
                                                @NonNull CompositeDisposable disposable) {

        Assertions.throwIfNull(adapter, items, areItemsSamePredicate, disposable);

        // Cancels any diff still pending from an earlier call, so only the latest newItems can be
        // applied.
        disposable.clear();
        // The diff runs on a computation thread and reads items. Until the result arrives, the
        // caller must not change items or newItems.
        disposable.add(Single.fromCallable(() -> diff(items, newItems, areItemsSamePredicate))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Drops the finished subscription. Changes to items happen only here, on the
                    // main thread, after the diff is done.
                    disposable.clear();
                    items.clear();
                    if (newItems != null) {
                        items.addAll(newItems);
                    }
                    result.dispatchUpdatesTo(adapter);
                }));
    }
}
