/*
 * Names the station types stored with a user's stations, and the strings for mode and access. ALL
 * and FORBIDEN are taken from StationTypeConstants, so the answers use the library's own spelling.
 */
package constants

import fr.aquasys.constants.StationTypeConstants

/**
 * The station types stored with a user's stations are the names that StationTypeUtil.StationType reads.
 */
object UserStationConstant {
  final val TYPE_STATION_PIEZO = "piezometry"
  final val TYPE_STATION_QUALITO = "quality"
  final val TYPE_STATION_HYDRO = "hydrometry"
  final val TYPE_STATION_PLUVIO = "pluviometry"
  final val TYPE_STATION_INSTALLATION = "installation"
  final val TYPE_STATION_PRODUCTION = "production"
  final val TYPE_STATION_DISTRIBUTION = "distribution"
  final val TYPE_STATION_RESOURCE = "resource"
  final val TYPE_STATION_CATCHMENT = "catchment"

  final val SINGLE = "SINGLE"
  final val ALL = StationTypeConstants.ALL
  final val FORBIDEN = StationTypeConstants.FORBIDEN
}
