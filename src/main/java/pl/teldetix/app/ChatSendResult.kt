/*
 * Pairs a sent message with an optional root message.
 */
package pl.teldetix.app

data class ChatSendResult(val wiadomosc: ChatMessage, val root: ChatMessage?)
