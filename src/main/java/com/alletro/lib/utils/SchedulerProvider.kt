/*
 * Provides RxJava transformers for use with compose(). They make the upstream work subscribe on
 * the IO scheduler and deliver its results on the Android main thread. One variant exists for each
 * reactive type: Observable, Single, Completable, Flowable and Maybe. Each call returns a new
 * transformer object, and the two scheduler properties are read again every time apply runs.
 */
package com.alletro.lib.utils

import io.reactivex.Completable
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SchedulerProvider {
    // Abonnement sur le thread IO, observation sur le thread principal
    fun <T>  ioToMainObservableScheduler() = object : ObservableTransformer<T, T> {
        override fun apply(upstream: Observable<T>): Observable<T> {
            // subscribeOn moves the upstream work onto IO, and observeOn then sends every
            // downstream emission to the main thread.
            return upstream.subscribeOn(ioThreadScheduler)
                    .observeOn(mainThreadScheduler)
        }
    }

    fun <T>  ioToMainSingleScheduler() = object : SingleTransformer<T, T> {
        override fun apply(upstream: Single<T>): Single<T> {
            return upstream.subscribeOn(ioThreadScheduler)
                    .observeOn(mainThreadScheduler)
        }
    }


    /**
     * Completable emits no items, so this transformer has no type parameter, unlike the other
     * four.
     */
    fun ioToMainCompletableScheduler() = object : CompletableTransformer {
        override fun apply(upstream: Completable): Completable {
            return upstream.subscribeOn(ioThreadScheduler)
                    .observeOn(mainThreadScheduler)
        }
    }

    fun <T>  ioToMainFlowableScheduler() = object : FlowableTransformer<T, T> {
        override fun apply(upstream: Flowable<T>): Flowable<T> {
            return upstream.subscribeOn(ioThreadScheduler)
                    .observeOn(mainThreadScheduler)
        }
    }

    fun <T>  ioToMainMaybeScheduler() = object : MaybeTransformer<T, T> {
        override fun apply(upstream: Maybe<T>): Maybe<T> {
            return upstream.subscribeOn(ioThreadScheduler)
                    .observeOn(mainThreadScheduler)
        }
    }

    private val ioThreadScheduler: Scheduler
        get() = Schedulers.io()
    private val mainThreadScheduler: Scheduler
        get() = AndroidSchedulers.mainThread()

}
