/*
 * Contract for navigation requests by deep link, NavDirections or a NavController block. navSignal
 * exposes functions for an observer to run on its NavController.
 */
package com.brireno.core

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.navigation.NavController
import androidx.navigation.NavDirections

interface NavigationSignal : Signal {

    val navSignal: LiveData<(NavController) -> Unit>

    fun navigate(deeplink: Uri)

    fun navigate(navDirections: NavDirections)

    fun navigate(block: (NavController) -> Unit)
}
