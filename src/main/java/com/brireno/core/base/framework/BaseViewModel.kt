/*
 * Open ViewModel subclass for view models to extend. It adds nothing itself.
 */
package com.brireno.core.base.framework

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
