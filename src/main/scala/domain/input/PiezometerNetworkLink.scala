/*
 * Pairs a network id with a piezometer id, with a JSON format derived by the macro.
 */
package domain.input

import play.api.libs.json.{Format, Json}

case class PiezometerNetworkLink(idNetwork: Int, idPiezometer: Int)

object PiezometerNetworkLink {
  implicit val piezometerNetworkLinkFormat: Format[PiezometerNetworkLink] = Json.format[PiezometerNetworkLink]
}
