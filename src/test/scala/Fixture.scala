/*
 * Starts the service and OtherServices once per run, and gives tests helpers for SQL, RPC calls
 * and inserting users and habilitations.
 */
import fr.aquasys.rabbitmq.api.Producer
import play.api.libs.json.{JsValue, Json}

import scala.concurrent.Await
import scala.concurrent.duration._

/** Starts the service and the other services' stand-in once, on emptied tables. */
object Fixture extends Producer {
  /**
   * A lazy val runs its body once, so every test class that reads started shares one startup.
   * Tables are emptied only then, not between tests, so the tests use distinct logins.
   */
  lazy val started: Unit = {
    Main.start()
    // Comes after start because the evolutions create these tables.
    exec("""truncate users, user_habilitations, user_stations, station_contributors, user_networks, network_stations,
      contacts, unit_station_links, piezometres, qualitometres, aep_unites_prod, aep_udi""")
    OtherServices.serve(Main.database)
  }

  def exec(sql: String, args: Any*): Unit = Main.database.withConnection { c =>
    val statement = c.prepareStatement(sql)
    // JDBC parameters count from 1.
    args.zipWithIndex.foreach { case (arg, i) => statement.setObject(i + 1, arg) }
    statement.execute()
  }

  /** The answer of the handler served on the routing key. */
  def call(routingKey: String, message: String): JsValue = Await.result(sendRPC[JsValue](routingKey, message), 30.seconds)

  def user(login: String, admin: String = "0", applicative: Boolean = false, contributor: Int = 0): Unit =
    exec("insert into users (login, admin, applicative, contributor) values (?, ?, ?, ?)", login, admin, applicative, contributor)

  def habilitations(login: String, habilitations: String*): Unit =
    habilitations.foreach(exec("insert into user_habilitations values (?, ?)", login, _))
}
