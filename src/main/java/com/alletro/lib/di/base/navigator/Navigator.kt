/*
 * Navigator contract used as the type parameter of BaseCaptureViewModel.
 */
package com.alletro.lib.di.base.navigator

interface Navigator {

    fun doSomething()
}
