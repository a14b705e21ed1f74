// Stand-in for the user library's models: a user, its habilitations and its stations.
package fr.aquasys.daeau.user.model

import play.api.libs.functional.syntax._
import play.api.libs.json._

/** isAdmin is "1" for an administrator. */
case class User(login: String, isAdmin: Option[String])

case class UserHabilitation(login: String, habilitation: String)

object UserHabilitation {
  implicit val userHabilitationWrites: Writes[UserHabilitation] = Json.writes[UserHabilitation]

  /** {"login": ..., "habilitations": [...]} */
  val userHabilitationsReads: Reads[(String, Seq[String])] =
    ((__ \ "login").read[String] and (__ \ "habilitations").read[Seq[String]]).tupled
}

case class UserStation(login: String, stationType: String, stationCode: String, mode: Option[String])

object UserStation {
  implicit val userStationFormat: Format[UserStation] = Json.format[UserStation]

  /** {"login": ...} */
  val userLoginReads: Reads[String] = (__ \ "login").read[String]

  /** {"login": ..., "stations": [...]} */
  val userStationsReads: Reads[(String, Seq[UserStation])] =
    ((__ \ "login").read[String] and (__ \ "stations").read[Seq[UserStation]]).tupled
}
