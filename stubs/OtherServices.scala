// Stand-in for the other services that dao/rpc calls (contacts, production and distribution units,
// piezometer networks): answers their routing keys on the broker from the tables of stubs/schema.sql.
import java.sql.Connection

import anorm.SqlParser._
import anorm._
import domain.input.{ContactDuplicateInput, ContactInput, LinkStation, PiezometerNetworkLink, ResultCreate}
import fr.aquasys.rabbitmq.api.Consumer
import fr.aquasys.rabbitmq.api.constant.DistributionUnitRouting._
import fr.aquasys.rabbitmq.api.constant.PiezometryRouting._
import fr.aquasys.rabbitmq.api.constant.ProductionUnitRouting._
import fr.aquasys.rabbitmq.api.constant.ReferencialRouting._
import model.GenericStation
import play.api.db.Database
import play.api.libs.json.{JsValue, Json}

object OtherServices {

  def serve(database: Database): Unit = {
    def handler(answer: JsValue => Connection => JsValue): Consumer.Handler =
      (message, _, _, _) => database.withConnection(answer(message)).toString()
    def units(sql: String) = handler(_ => { implicit c =>
      Json.toJson(SQL(sql).as(scalar[Int].*).map(GenericStation(_)))
    })
    def links(unitType: String) = handler(message => { implicit c =>
      Json.toJson(SQL"select station_id, station_type, error from unit_station_links where unit_type = $unitType and unit_id = ${(message \ "id").as[Int]}"
        .as(Macro.parser[LinkStation]("station_id", "station_type", "error").*))
    })
    Consumer.serve("other-services", Map(
      CONTACT_CREATE -> handler(message => { implicit c =>
        val contact = message.as[ContactDuplicateInput]
        val id = SQL"insert into contacts (name, email) values (${contact.name}, ${contact.email})".executeInsert(scalar[Int].single)
        Json.toJson(ResultCreate(1, 0, Some(id)))
      }),
      CONTACT_UPDATE -> handler(message => { implicit c =>
        val contact = message.as[ContactInput]
        Json.toJson(ResultCreate(0, SQL"update contacts set name = ${contact.name}, email = ${contact.email} where id = ${contact.id}".executeUpdate()))
      }),
      CONTACT_READ -> handler(message => { implicit c =>
        Json.toJson(SQL"select id, name, email from contacts where id = ${(message \ "id").as[Int]}".as(Macro.namedParser[ContactInput].single))
      }),
      PRODUCTION_UNIT_CODES_ALL_READ -> units("select codeinstallation from aep_unites_prod"),
      DISTRIBUTION_UNIT_CODES_ALL_READ -> units("select codeinstallation from aep_udi"),
      PRODUCTION_UNIT_ASSOCIATED_SITE_ALL_READ -> links("production"),
      DISTRIBUTION_UNIT_ASSOCIATED_SITE_ALL_READ -> links("distribution"),
      PIEZOMETER_NETWORK_LINK_ID_READ -> handler(message => { implicit c =>
        Json.toJson(SQL"select network, station_code from network_stations where network = ${(message \ "id").as[Int]} and station_type = 'piezometry'"
          .as(Macro.parser[PiezometerNetworkLink]("network", "station_code").*))
      })))
  }

  def main(args: Array[String]): Unit = {
    serve(Main.database)
    Thread.currentThread().join()
  }
}
