package com.alletro.lib.di.base.views

interface BaseView{

    val isActive:Boolean

    fun showProgress()
    fun hideProgress()
}
