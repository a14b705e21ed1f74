// Stand-in for the station library's StationRights: the stations a user may see, by type.
package fr.aquasys.daeau.station.domain

import play.api.libs.json.{Json, Writes}

case class StationRights(piezometers: Seq[String], pluviometers: Seq[String], qualitometers: Seq[String],
                         hydrometricStations: Seq[String], productions: Seq[String], distributions: Seq[String],
                         installations: Seq[String], resources: Seq[String])

object StationRights {
  implicit val stationRightsWrites: Writes[StationRights] = Json.writes[StationRights]
}
