/*
 * These are the view and presenter contracts; a presenter is attached to a view and later
 * detached.
 */
package com.torlanix.module.infomodule

interface BaseView<P>

interface BasePresenter<V> {
    fun attachView(view: V?)

    fun detachView()
}
