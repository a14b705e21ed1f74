// Stand-in for the common library's StationTypeConstants.
package fr.aquasys.constants

object StationTypeConstants {
  final val ALL = "ALL"
  final val FORBIDEN = "FORBIDEN"
}
