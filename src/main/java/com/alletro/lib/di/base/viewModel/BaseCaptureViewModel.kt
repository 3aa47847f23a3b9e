/*
 * Capture view model base that takes a DataManager and is typed to a Navigator.
 */
package com.alletro.lib.di.base.viewModel

import com.alletro.lib.data.DataManager
import com.alletro.lib.di.base.navigator.Navigator

open class BaseCaptureViewModel(dataManager: DataManager): ViewModelB<Navigator>() {

    fun doSomething(){

    }
}
