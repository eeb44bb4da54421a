/*
 * Contract for sending actions to an AppCompatActivity. Each action is a function published
 * through LiveData for the activity to run on itself.
 */
package com.brireno.core

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData

interface ActivitySignal : Signal {

    val activitySignal: LiveData<(AppCompatActivity) -> Unit>

    fun hideToolbar()

    fun sendSignal(signal: (AppCompatActivity) -> Unit)

    fun showToolbar(@StringRes title: Int)
}
