/*
 * Single-method converter from a platform source to an MsCommandSource, usable as a lambda.
 */
package com.pellanex.pellanex.command

fun interface MsCommandSourceAdapter<T> {
    fun adapt(source: T): MsCommandSource
}
