/*
 * Marker interface that declares no members for implementers to provide.
 */
package com.brireno.dynamic

interface DynamicViewItemFactory
