// Stand-in for the common library's utils: station types, allowed stations, the date format.
package fr.aquasys.utils

import fr.aquasys.constants.StationTypeConstants
import org.joda.time.DateTime
import play.api.libs.json.{Format, JodaReads, JodaWrites}

object StationTypeUtil extends Enumeration {
  val PIEZOMETRY = Value("piezometry")
  val QUALITY = Value("quality")
  val HYDROMETRY = Value("hydrometry")
  val PLUVIOMETRY = Value("pluviometry")
  val INSTALLATION = Value("installation")
  val PRODUCTION = Value("production")
  val DISTRIBUTION = Value("distribution")
  val RESOURCE = Value("resource")
  val UNKNOWN = Value("unknown")

  def StationType(name: String): Value = values.find(_.toString == name).getOrElse(UNKNOWN)
}

object CommonReadUtil {
  /** ALL if the list holds it, FORBIDEN if it is empty or holds it, else the stations joined. */
  def getAllowedStations(stations: Seq[String]): String =
    if (stations.contains(StationTypeConstants.ALL)) StationTypeConstants.ALL
    else if (stations.isEmpty || stations.contains(StationTypeConstants.FORBIDEN)) StationTypeConstants.FORBIDEN
    else stations.mkString(",")
}

object DateTimeFormatUtil {
  private val pattern = "yyyy-MM-dd'T'HH:mm:ss"
  implicit val datetimeFormat: Format[DateTime] = Format(JodaReads.jodaDateReads(pattern), JodaWrites.jodaDateWrites(pattern))
}
