/*
 * Turns M3U text into Channel objects in one pass over its lines. An #EXTINF line is held as
 * pending until the next line that is neither blank nor a comment, and that line becomes its URL.
 * channelOf then takes the quoted key="value" attributes and the display name out of the held
 * line.
 */
package com.rentedex.ottnavigator

object M3uParser {
    private val attributePattern = Regex("""([\w-]+)="([^"]*)"""")

    /**
     * Reads #EXTINF entries, each followed by its stream URL on the next non-comment line. An
     * entry without a URL, and any line that is not part of an entry, is skipped.
     */
    fun parse(text: String): List<Channel> {
        val channels = mutableListOf<Channel>()
        var pendingInfo: String? = null
        for (rawLine in text.lineSequence()) {
            val line = rawLine.trim()
            when {
                // A second #EXTINF before any URL replaces the first, so the first entry is
                // dropped.
                line.startsWith("#EXTINF", ignoreCase = true) -> pendingInfo = line
                line.isEmpty() || line.startsWith("#") -> Unit
                pendingInfo != null -> {
                    channels += channelOf(pendingInfo, line)
                    pendingInfo = null
                }
            }
        }
        return channels
    }

    private fun channelOf(info: String, url: String): Channel {
        val attributes = attributePattern.findAll(info).associate { it.groupValues[1] to it.groupValues[2] }
        // The name follows the last comma that is not inside a quoted attribute value.
        var inQuotes = false
        // With no unquoted comma the start stays at the end and the name is empty; #EXTINF:-1
        // group-title="News, Sport",Channel One gives "Channel One", because the quoted comma is
        // skipped.
        var nameStart = info.length
        info.forEachIndexed { index, char ->
            if (char == '"') inQuotes = !inQuotes
            else if (char == ',' && !inQuotes) nameStart = index + 1
        }
        return Channel(
            name = info.substring(nameStart).trim(),
            url = url,
            group = attributes["group-title"],
            logo = attributes["tvg-logo"],
        )
    }
}
