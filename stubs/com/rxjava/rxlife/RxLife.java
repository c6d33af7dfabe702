// Stand-in for RxLife (com.rxjava.rxlife, not the real library): toMain(owner) turns an Observable into
// one that delivers on the Android main thread and is disposed when the owner reaches ON_DESTROY (or
// at once if it already has), so no callback reaches a destroyed screen.
package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableConverter;
import io.reactivex.rxjava3.disposables.Disposable;

public final class RxLife {

    private RxLife() {
    }

    public static <T> ObservableConverter<T, Observable<T>> toMain(LifecycleOwner owner) {
        return upstream -> Observable.defer(() -> {
            LifeBinding binding = new LifeBinding(owner.getLifecycle());
            return upstream.observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(binding::attach)
                    .doFinally(binding::detach);
        });
    }

    /** Disposes one subscription when its lifecycle is destroyed. */
    private static final class LifeBinding implements LifecycleEventObserver {
        private final Lifecycle lifecycle;
        private Disposable disposable;

        LifeBinding(Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
        }

        void attach(Disposable d) {
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                d.dispose();
                return;
            }
            disposable = d;
            onMain(() -> lifecycle.addObserver(this));
        }

        void detach() {
            onMain(() -> lifecycle.removeObserver(this));
        }

        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                lifecycle.removeObserver(this);
                if (disposable != null) {
                    disposable.dispose();
                }
            }
        }

        private static void onMain(Runnable action) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.run();
            } else {
                new Handler(Looper.getMainLooper()).post(action);
            }
        }
    }
}
