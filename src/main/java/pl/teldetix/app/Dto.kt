/*
 * Wraps ChatMessage.zJson and ChatRoom.zJson. For a message, a null or non-object element is
 * parsed as an empty object.
 */
package pl.teldetix.app

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** Odczyt modeli czatu z JSON-a; brak obiektu czyta się jak obiekt pusty. */
object Dto {
    fun chatMessage(e: JsonElement?): ChatMessage = ChatMessage.zJson(e as? JsonObject ?: JsonObject(emptyMap()))
    fun chatRoom(o: JsonObject?): ChatRoom = ChatRoom.zJson(o ?: JsonObject(emptyMap()))
}
