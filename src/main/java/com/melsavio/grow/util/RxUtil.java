/*
 * Gives three transformers, one each for Observable, Flowable and Single, that apply the same
 * scheduler pair. Callers use them through compose() instead of repeating the two operators.
 */
package com.melsavio.grow.util;

import io.reactivex.FlowableTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Work on the io scheduler, results on the main thread.
 */
public class RxUtil {

    public static <T> ObservableTransformer<T, T> schedule() {
        // observeOn acts only downstream, so operators a caller chains after compose(schedule())
        // also run on the main thread.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> FlowableTransformer<T, T> scheduleF() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> SingleTransformer<T, T> scheduleS() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
