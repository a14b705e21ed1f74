// An RPC client for trying the handlers by hand: sends one JSON message on a routing key, as the
// service's callers do, and prints the reply.
import fr.aquasys.rabbitmq.api.Producer
import play.api.libs.json.JsValue

import scala.concurrent.Await
import scala.concurrent.duration._

object RpcClient extends Producer {
  def main(args: Array[String]): Unit = {
    println(Await.result(sendRPC[JsValue](args(0), args(1)), 2.minutes))
    Producer.connection.close()
  }
}
