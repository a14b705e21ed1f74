/*
 * A unit's child station as RPC replies carry it: a code, a numeric type and an optional error.
 */
package domain.input

import play.api.libs.json.{Format, Json}

case class LinkStation(childrenStationId: Option[String], childrenStationType: Option[Int], error: Option[String])

object LinkStation {
  implicit val linkStationFormat: Format[LinkStation] = Json.format[LinkStation]
}
