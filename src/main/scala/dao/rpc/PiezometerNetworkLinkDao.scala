/*
 * Fetches the piezometer links of one network in a single blocking RPC call, sending the network
 * id under the key id and waiting at most two minutes.
 */
package dao.rpc

import javax.inject.Inject

import domain.input.PiezometerNetworkLink
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.PiezometryRouting
import play.api.libs.json.Json

import scala.concurrent.Await
import scala.concurrent.duration._
import scala.language.postfixOps

class PiezometerNetworkLinkDao @Inject()() extends Producer {

  def getStationLink(idNetwork: Int): Seq[PiezometerNetworkLink] = {
    Await.result(sendRPC[Seq[PiezometerNetworkLink]](PiezometryRouting.PIEZOMETER_NETWORK_LINK_ID_READ,
      Json.obj("id" -> idNetwork).toString()), 2 minutes)
  }
}
