/*
 * Generic producer interface: implementations return a T from create.
 */
package com.sollario.livesdk.viewmodels.factory

interface Factory<T> {
    fun create(): T
}
