// Stand-in for the user library's DAOs: each trait is implemented with anorm on the tables of
// stubs/schema.sql.
package fr.aquasys.daeau.user.itf

import anorm.SqlParser._
import anorm._
import com.google.inject.{ImplementedBy, Inject}
import fr.aquasys.daeau.user.model.{User, UserHabilitation, UserStation}
import play.api.db.Database

@ImplementedBy(classOf[AnormUserDao])
trait UserDao {
  def get(login: String): Option[User]
  def getAllApplicative(): Seq[User]
}

class AnormUserDao @Inject()(database: Database) extends UserDao {
  private val parser = Macro.parser[User]("login", "admin")

  def get(login: String): Option[User] = database.withConnection { implicit c =>
    SQL"select login, admin from users where login = $login".as(parser.singleOpt)
  }

  def getAllApplicative(): Seq[User] = database.withConnection { implicit c =>
    SQL"select login, admin from users where applicative".as(parser.*)
  }
}

@ImplementedBy(classOf[AnormUserHabilitationDao])
trait UserHabilitationDao {
  def getAll(login: String): Seq[UserHabilitation]
  def updateHabilitations(login: String, habilitations: Seq[String]): Unit
}

class AnormUserHabilitationDao @Inject()(database: Database) extends UserHabilitationDao {
  def getAll(login: String): Seq[UserHabilitation] = database.withConnection { implicit c =>
    SQL"select login, habilitation from user_habilitations where login = $login"
      .as(Macro.parser[UserHabilitation]("login", "habilitation").*)
  }

  /** Replaces the user's habilitations. */
  def updateHabilitations(login: String, habilitations: Seq[String]): Unit = database.withTransaction { implicit c =>
    SQL"delete from user_habilitations where login = $login".executeUpdate()
    habilitations.foreach(h => SQL"insert into user_habilitations (login, habilitation) values ($login, $h)".executeUpdate())
  }
}

@ImplementedBy(classOf[AnormUserStationDao])
trait UserStationDao {
  def get(login: String): Seq[UserStation]
  def get(login: String, stationType: String): Seq[UserStation]
  def delete(login: String): Unit
  def insert(stations: Seq[UserStation]): Unit
  /** The stations of the user's contributor. */
  def getContributorStations(login: String, stationType: String): Seq[Int]
  /** The stations that grant access to the user's contributor. */
  def getStationAuthorizeContributor(login: String, stationType: String): Seq[Int]
  /** The stations of the networks the user may see. */
  def getStationAuthorizeNetwork(login: String, stationType: String): Seq[Int]
}

class AnormUserStationDao @Inject()(database: Database) extends UserStationDao {
  private val parser = Macro.parser[UserStation]("login", "station_type", "station_code", "mode")

  def get(login: String): Seq[UserStation] = database.withConnection { implicit c =>
    SQL"select * from user_stations where login = $login".as(parser.*)
  }

  def get(login: String, stationType: String): Seq[UserStation] = database.withConnection { implicit c =>
    SQL"select * from user_stations where login = $login and station_type = $stationType".as(parser.*)
  }

  def delete(login: String): Unit = database.withConnection { implicit c =>
    SQL"delete from user_stations where login = $login".executeUpdate()
  }

  def insert(stations: Seq[UserStation]): Unit = database.withTransaction { implicit c =>
    stations.foreach(s => SQL"insert into user_stations (login, station_type, station_code, mode) values (${s.login}, ${s.stationType}, ${s.stationCode}, ${s.mode})".executeUpdate())
  }

  def getContributorStations(login: String, stationType: String): Seq[Int] = contributorStations(login, stationType, "owner")

  def getStationAuthorizeContributor(login: String, stationType: String): Seq[Int] = contributorStations(login, stationType, "authorized")

  private def contributorStations(login: String, stationType: String, role: String): Seq[Int] = database.withConnection { implicit c =>
    SQL"""select s.station_code from station_contributors s join users u on u.contributor = s.contributor
          where u.login = $login and s.station_type = $stationType and s.role = $role""".as(scalar[Int].*)
  }

  def getStationAuthorizeNetwork(login: String, stationType: String): Seq[Int] = database.withConnection { implicit c =>
    SQL"""select s.station_code from network_stations s join user_networks n on n.network = s.network
          where n.login = $login and s.station_type = $stationType""".as(scalar[Int].*)
  }
}
