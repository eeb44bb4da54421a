/*
 * Defines a file-private string constant, visible to no other file.
 */
package com.brireno.core.base

private const val crashReportTag = "CrashReport"
