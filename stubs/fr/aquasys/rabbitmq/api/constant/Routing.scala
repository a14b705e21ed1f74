// Stand-in for the RabbitMQ client library's routing keys: those that dao/rpc sends, and this
// service's own, one a handler.
package fr.aquasys.rabbitmq.api.constant

/**
 * Holds fixed routing-key strings as constants, one object per domain: contacts, production and
 * distribution units, piezometer network links, and user habilitations and station rights.
 */
object ReferencialRouting {
  val CONTACT_CREATE = "referencial.contact.create"
  val CONTACT_UPDATE = "referencial.contact.update"
  val CONTACT_READ = "referencial.contact.read"
}

object ProductionUnitRouting {
  val PRODUCTION_UNIT_CODES_ALL_READ = "production.unit.codes.all.read"
  val PRODUCTION_UNIT_ASSOCIATED_SITE_ALL_READ = "production.unit.associated.site.all.read"
}

object DistributionUnitRouting {
  val DISTRIBUTION_UNIT_CODES_ALL_READ = "distribution.unit.codes.all.read"
  val DISTRIBUTION_UNIT_ASSOCIATED_SITE_ALL_READ = "distribution.unit.associated.site.all.read"
}

object PiezometryRouting {
  val PIEZOMETER_NETWORK_LINK_ID_READ = "piezometry.network.link.id.read"
}

object SecurityRouting {
  val USER_HABILITATIONS_READ = "security.user.habilitations.read"
  val APPLICATIVE_USER_HABILITATIONS_READ = "security.applicative.user.habilitations.read"
  val USER_HABILITATIONS_UPDATE = "security.user.habilitations.update"
  val APPLICATION_HABILITATIONS_ALL_READ = "security.application.habilitations.all.read"
  val USER_STATIONS_READ = "security.user.stations.read"
  val USER_STATIONS_UPDATE = "security.user.stations.update"
  val USER_ALL_STATIONS_AVAILABLE_READ = "security.user.all.stations.available.read"
  val USER_STATION_RIGHTS_READ = "security.user.station.rights.read"
  val USER_STATIONS_AVAILABLE_READ = "security.user.stations.available.read"
}
