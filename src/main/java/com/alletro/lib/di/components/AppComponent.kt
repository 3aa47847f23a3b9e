/*
 * Dagger singleton component built from AndroidInjectionModule and AppModule. Its builder must
 * receive the MobileApp, and inject then fills that app's injected members.
 */
package com.alletro.lib.di.components

import com.alletro.lib.MobileApp
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule
import javax.inject.Singleton

@Singleton
@Component(modules = [AndroidInjectionModule::class, AppModule::class])
interface AppComponent {

    fun inject(app: MobileApp)

    @Component.Builder
    interface Builder{

        // Makes the passed MobileApp itself injectable in the graph.
        @BindsInstance
        fun application(app: MobileApp): Builder

        fun build(): AppComponent
    }
}
