package com.rxjava.rxlife;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import io.reactivex.Flowable;
import io.reactivex.FlowableConverter;
import io.reactivex.Observable;
import io.reactivex.ObservableConverter;
import io.reactivex.Single;
import io.reactivex.SingleConverter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Stand-in for RxLife (not served by any registry): a converter for .as(...) whose subscription
 * ends when the lifecycle owner is destroyed.
 */
public class RxLife {

    public static <T> Converter<T> as(LifecycleOwner owner) {
        return new Converter<>(owner);
    }

    public static class Converter<T> implements FlowableConverter<T, LifeSubscriber<T>>,
            SingleConverter<T, LifeSubscriber<T>>, ObservableConverter<T, LifeSubscriber<T>> {
        private final LifecycleOwner owner;

        Converter(LifecycleOwner owner) {
            this.owner = owner;
        }

        @Override
        public LifeSubscriber<T> apply(Flowable<T> upstream) {
            return new LifeSubscriber<>(owner, upstream.toObservable());
        }

        @Override
        public LifeSubscriber<T> apply(Single<T> upstream) {
            return new LifeSubscriber<>(owner, upstream.toObservable());
        }

        @Override
        public LifeSubscriber<T> apply(Observable<T> upstream) {
            return new LifeSubscriber<>(owner, upstream);
        }
    }

    public static class LifeSubscriber<T> {
        private final LifecycleOwner owner;
        private final Observable<T> upstream;

        LifeSubscriber(LifecycleOwner owner, Observable<T> upstream) {
            this.owner = owner;
            this.upstream = upstream;
        }

        /**
         * This stub offers only the onNext overload; the public RxLife subscriber also has
         * overloads taking error and completion handlers.
         */
        public Disposable subscribe(Consumer<? super T> onNext) {
            Disposable disposable = upstream.subscribe(onNext);
            Lifecycle lifecycle = owner.getLifecycle();
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                disposable.dispose();
            } else {
                lifecycle.addObserver(new GenericLifecycleObserver() {
                    @Override
                    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            disposable.dispose();
                            source.getLifecycle().removeObserver(this);
                        }
                    }
                });
            }
            return disposable;
        }
    }
}
