/*
 * Reads distribution-unit station data over RPC, blocking each call for at most two minutes while
 * the reply is decoded into a sequence.
 */
package dao.rpc

import javax.inject.Inject

import domain.input.LinkStation
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.DistributionUnitRouting
import model.GenericStation
import play.api.libs.json.Json
import scala.concurrent.Await
import scala.concurrent.duration._
import scala.language.postfixOps

class DistributionStationLinkDao @Inject()() extends Producer {

  def getAll(user: String): Seq[GenericStation] = {
    Await.result(sendRPC[Seq[GenericStation]](DistributionUnitRouting.DISTRIBUTION_UNIT_CODES_ALL_READ,
      Json.obj("user" -> user).toString()), 2 minutes)
  }

  /**
   * The request carries both the distribution unit id and the user name, under the keys id and
   * user.
   */
  def getStationLink(idDistribution: Int, user: String): Seq[LinkStation] = {
    Await.result(sendRPC[Seq[LinkStation]](DistributionUnitRouting.DISTRIBUTION_UNIT_ASSOCIATED_SITE_ALL_READ,
      Json.obj("id" -> idDistribution, "user" -> user).toString()), 2 minutes)
  }
}
