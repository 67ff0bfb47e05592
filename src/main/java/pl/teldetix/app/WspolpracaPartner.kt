/*
 * Holds one collaboration partner's id and display name.
 */
package pl.teldetix.app

data class WspolpracaPartner(
    val id: Int,
    val nazwa: String
)
