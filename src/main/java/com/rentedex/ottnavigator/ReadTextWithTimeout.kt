/*
 * Fetches a URL's whole body through URLConnection, as bytes or as UTF-8 text; connection and read
 * failures, including timeouts, propagate as exceptions.
 */
package com.rentedex.ottnavigator

import java.net.URL

/** Reads the whole body at [url], with [timeoutMs] as both the connect and the read timeout. */
fun readBytesWithTimeout(url: String, timeoutMs: Int): ByteArray {
    val connection = URL(url).openConnection()
    connection.connectTimeout = timeoutMs
    connection.readTimeout = timeoutMs
    return connection.getInputStream().use { it.readBytes() }
}

fun readTextWithTimeout(url: String, timeoutMs: Int): String =
    readBytesWithTimeout(url, timeoutMs).toString(Charsets.UTF_8)
