/*
 * Groups ChatMessage items with lastId and an optional root message.
 */
package pl.teldetix.app

data class ListaChatWiadomosci(
    val lista: List<ChatMessage>,
    val lastId: Int,
    val root: ChatMessage? = null
)
