/*
 * A station known only by its integer id, with a JSON format.
 */
package model

import play.api.libs.json.{Format, Json}

case class GenericStation(id: Int)

object GenericStation {
  implicit val genericStationFormat: Format[GenericStation] = Json.format[GenericStation]
}
