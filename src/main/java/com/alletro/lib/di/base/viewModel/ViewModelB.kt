/*
 * Base view model that holds its navigator weakly and gathers the Rx subscriptions started through
 * launch, disposing all of them when the view model is cleared.
 */
package com.alletro.lib.di.base.viewModel

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference

abstract class ViewModelB<N> : ViewModel() {

    private lateinit var navigator: WeakReference<N>

    /**
     * Throws if setNavigator was never called or if the navigator has been garbage-collected.
     */
    fun getNavigator(): N {
        return this.navigator.get()!!
    }

    fun setNavigator(navigator: N) {
        this.navigator = WeakReference(navigator)
    }

    // instantiate the disposable container
    var compositeDisposable: CompositeDisposable = CompositeDisposable()

    // Dispose all disposable on the ViewModel destroy
    override fun onCleared() {
        compositeDisposable.dispose()
        super.onCleared()
    }

    fun launch(job: () -> Disposable) {
        compositeDisposable.add(job())
    }

}
