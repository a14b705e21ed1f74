/*
 * Mirrors the distribution-unit lookups for production units: blocking RPC reads return either all
 * station codes for a user or the sites linked to one installation.
 */
package dao.rpc

import javax.inject.Inject

import domain.input.LinkStation
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.ProductionUnitRouting
import model.GenericStation
import play.api.libs.json.Json
import scala.concurrent.Await
import scala.concurrent.duration._
import scala.language.postfixOps

class ProductionStationLinkDao @Inject() () extends Producer {

  def getAll(user: String): Seq[GenericStation] = {
    Await.result(sendRPC[Seq[GenericStation]](ProductionUnitRouting.PRODUCTION_UNIT_CODES_ALL_READ,
      Json.obj("user" -> user).toString()), 2 minutes)
  }

  /**
   * userMode defaults to None, so callers may omit it; it is put into the request alongside id and
   * user.
   */
  def getStationLink(idInstallation: Int, user: String, userMode : Option[Boolean] =  None): Seq[LinkStation] = {
    Await.result(sendRPC[Seq[LinkStation]](ProductionUnitRouting.PRODUCTION_UNIT_ASSOCIATED_SITE_ALL_READ,
      Json.obj("id" -> idInstallation, "user" -> user, "userMode" -> userMode).toString()), 2 minutes)
  }
}
