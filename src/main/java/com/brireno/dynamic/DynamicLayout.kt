/*
 * One list row: layout to inflate, binding variable and bound object.
 */
package com.brireno.dynamic

import androidx.annotation.LayoutRes

interface DynamicLayout {
    @get:LayoutRes
    val layoutId: Int
    val variableId: Int
    val viewModel: Any
}
