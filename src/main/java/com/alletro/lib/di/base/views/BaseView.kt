/*
 * Contract for views that report whether they are active and can show or hide a progress
 * indicator.
 */
package com.alletro.lib.di.base.views

interface BaseView{

    fun isActive():Boolean

    fun showProgress()
    fun hideProgress()
}
