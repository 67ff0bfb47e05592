/*
 * Bundles own id, rooms, users and emoticons into one value.
 */
package pl.teldetix.app

data class ChatStart(val mojId: Int, val pokoje: List<ChatRoom>, val uzytkownicy: List<ChatUser>, val emotikony: List<String>)
