package com.torlanix.base.viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

/** The view model of the first child fragment of [parent] that [matches], or null while there is none. */
class ChildFragmentViewModelProvider<VM : ViewModel>(
    private val viewModelClass: KClass<VM>,
    private val parent: Fragment,
    private val matches: (Fragment) -> Boolean,
) : ReadOnlyProperty<Any?, VM?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): VM? =
        parent.childFragmentManager.fragments.firstOrNull(matches)?.let { ViewModelProvider(it)[viewModelClass.java] }
}
