package constants

import fr.aquasys.daeau.user.model.User

object HabilitationConstants {
  val OBSERVATORY = "OBSERVATORY"
  val PIEZO = "PIEZO"
  val PIEZO_ALL = "PIEZO_ALL"
  val QUALITO = "QUALITO"
  val QUALITO_ALL = "QUALITO_ALL"
  val HYDRO = "HYDRO"
  val HYDRO_ALL = "HYDRO_ALL"
  val PLUVIO = "PLUVIO"
  val PLUVIO_ALL = "PLUVIO_ALL"
  val INSTALLATION = "INSTALLATION"
  val INSTALLATION_ALL = "INSTALLATION_ALL"
  val PRODUCTION = "PRODUCTION"
  val PRODUCTION_ALL = "PRODUCTION_ALL"
  val DISTRIBUTION = "DISTRIBUTION"
  val DISTRIBUTION_ALL = "DISTRIBUTION_ALL"
  val RESOURCE = "RESOURCE"
  val RESOURCE_ALL = "RESOURCE_ALL"
  val CATCHMENT = "CATCHMENT"
  val CATCHMENT_ALL = "CATCHMENT_ALL"

  /**
   * Every habilitation code the application knows, then the logins of the applicative users: an
   * observatory user is linked to an applicative user by a habilitation equal to its login.
   */
  def getAll(applicativeUsers: Seq[User]): Seq[String] =
    Seq(OBSERVATORY, PIEZO, PIEZO_ALL, QUALITO, QUALITO_ALL, HYDRO, HYDRO_ALL, PLUVIO, PLUVIO_ALL,
      INSTALLATION, INSTALLATION_ALL, PRODUCTION, PRODUCTION_ALL, DISTRIBUTION, DISTRIBUTION_ALL,
      RESOURCE, RESOURCE_ALL, CATCHMENT, CATCHMENT_ALL) ++ applicativeUsers.map(_.login)
}
