/*
 * Which swipe action button, if any, a row currently exposes.
 */
package com.brireno.dynamic

enum class ButtonsState {
    GONE,
    LEFT_VISIBLE,
    RIGHT_VISIBLE
}
