// Stand-in for the serving side of the RabbitMQ client library: binds handlers to routing keys on a
// queue and publishes each handler's answer to the request's reply-to.
package fr.aquasys.rabbitmq.api

import java.nio.charset.StandardCharsets.UTF_8

import com.rabbitmq.client.{AMQP, Delivery}
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsNull, JsValue, Json}

import scala.collection.JavaConverters._
import scala.util.Try
import scala.util.control.NonFatal

object Consumer {
  /** A handler: the request's JSON body, its AMQP headers, the `module` and `user` headers; the JSON answer. */
  type Handler = (JsValue, Map[String, Any], String, String) => String

  /** Serves each handler on its routing key, on its own connection, until the program stops. */
  def serve(queue: String, handlers: Map[String, Handler]): Unit = {
    val channel = Producer.connect().createChannel()
    channel.queueDeclare(queue, false, false, true, null)
    handlers.keys.foreach(channel.queueBind(queue, Producer.EXCHANGE, _))
    channel.basicConsume(queue, true, (_: String, delivery: Delivery) => {
      val properties = delivery.getProperties
      val headers: Map[String, Any] = Option(properties.getHeaders).map(_.asScala.toMap).getOrElse(Map.empty)
      def header(name: String) = headers.get(name).map(_.toString).orNull
      val body = Try(Json.parse(delivery.getBody)).getOrElse(JsNull)
      val answer = try handlers(delivery.getEnvelope.getRoutingKey)(body, headers, header("module"), header("user")) catch {
        case NonFatal(e) =>
          new LogUtil().error(s"Error on ${delivery.getEnvelope.getRoutingKey}: $e")
          Json.obj("error" -> 500).toString()
      }
      val replyProperties = new AMQP.BasicProperties.Builder().correlationId(properties.getCorrelationId).build()
      channel.basicPublish("", properties.getReplyTo, replyProperties, answer.getBytes(UTF_8))
    }, (_: String) => ())
  }
}
