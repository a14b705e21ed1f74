/*
 * Builds the database and a Guice injector that gives that same Database to the controllers. start
 * applies the evolutions, takes both controllers from the injector and serves their nine handlers
 * on the "security" queue; main then blocks.
 */
import com.google.inject.{AbstractModule, Guice, Injector}
import controllers.{UserHabilitationController, UserStationController}
import fr.aquasys.rabbitmq.api.Consumer
import fr.aquasys.rabbitmq.api.constant.SecurityRouting._
import play.api.db.evolutions.Evolutions
import play.api.db.{Database, Databases}

/**
 * Starts the service: the database set by DATABASE_URL, DATABASE_USER and DATABASE_PASSWORD, its
 * evolutions applied, and each handler of the controllers served on its routing key.
 */
object Main {

  /**
   * Lazy, so it is built on first reference, whether by start, by the injector or by a test.
   */
  lazy val database: Database = Databases("org.postgresql.Driver",
    sys.env.getOrElse("DATABASE_URL", "jdbc:postgresql://localhost/security"),
    config = Map("username" -> sys.env.getOrElse("DATABASE_USER", "security"),
      "password" -> sys.env.getOrElse("DATABASE_PASSWORD", "security")))

  /**
   * Binding the instance makes each injected Database the very object Main.database, which the
   * tests also write through.
   */
  lazy val injector: Injector = Guice.createInjector(new AbstractModule {
    override def configure(): Unit = bind(classOf[Database]).toInstance(database)
  })

  def start(): Unit = {
    // Runs before any handler is registered, so the tables exist before the first message can
    // arrive.
    Evolutions.applyEvolutions(database)
    val habilitations = injector.getInstance(classOf[UserHabilitationController])
    val stations = injector.getInstance(classOf[UserStationController])
    Consumer.serve("security", Map(
      USER_HABILITATIONS_READ -> habilitations.getUserHabilitations _,
      APPLICATIVE_USER_HABILITATIONS_READ -> habilitations.getApplicativeUserHabilitations _,
      USER_HABILITATIONS_UPDATE -> habilitations.updateHabilitations _,
      APPLICATION_HABILITATIONS_ALL_READ -> habilitations.getAllApplicationHabilitations _,
      USER_STATIONS_READ -> stations.getStations _,
      USER_STATIONS_UPDATE -> stations.updateStations _,
      USER_ALL_STATIONS_AVAILABLE_READ -> stations.getUserAllStationAvailable _,
      USER_STATION_RIGHTS_READ -> stations.getUserStationRights _,
      USER_STATIONS_AVAILABLE_READ -> (stations.getUserStationAvailable _: Consumer.Handler)))
  }

  def main(args: Array[String]): Unit = {
    start()
    // A thread joining itself never returns, which keeps the process up while the consumer answers
    // messages.
    Thread.currentThread().join()
  }
}
