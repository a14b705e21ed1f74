// Stand-in for the RabbitMQ client library's Producer: publishes an RPC request on the broker and
// parses the reply. The connection is set by RABBITMQ_HOST, RABBITMQ_PORT, RABBITMQ_USER and
// RABBITMQ_PASSWORD (default localhost:5672, guest).
package fr.aquasys.rabbitmq.api

import java.nio.charset.StandardCharsets.UTF_8
import java.util.UUID

import com.rabbitmq.client._
import play.api.libs.json.{Json, Reads}

import scala.concurrent.{ExecutionContext, Future, Promise}
import scala.util.Try

trait Producer {

  /**
   * Publishes the message with the routing key and completes with the reply of the same
   * correlation id, read with `reads`.
   */
  def sendRPC[T](routingKey: String, message: String)(implicit reads: Reads[T]): Future[T] = {
    val channel = Producer.connection.createChannel()
    val correlationId = UUID.randomUUID().toString
    val reply = Promise[T]()
    channel.basicConsume(Producer.REPLY_TO, true, (_: String, delivery: Delivery) =>
      if (delivery.getProperties.getCorrelationId == correlationId)
        reply.tryComplete(Try(Json.parse(delivery.getBody).as[T])),
      (_: String) => ())
    val properties = new AMQP.BasicProperties.Builder().correlationId(correlationId).replyTo(Producer.REPLY_TO).build()
    channel.basicPublish(Producer.EXCHANGE, routingKey, properties, message.getBytes(UTF_8))
    reply.future.andThen { case _ => channel.close() }(ExecutionContext.global)
  }
}

object Producer {
  val EXCHANGE = "rpc"
  val REPLY_TO = "amq.rabbitmq.reply-to"

  /** A new connection to the broker, on which the RPC exchange is declared. */
  def connect(): Connection = {
    val factory = new ConnectionFactory()
    factory.setHost(sys.env.getOrElse("RABBITMQ_HOST", "localhost"))
    factory.setPort(sys.env.getOrElse("RABBITMQ_PORT", "5672").toInt)
    factory.setUsername(sys.env.getOrElse("RABBITMQ_USER", "guest"))
    factory.setPassword(sys.env.getOrElse("RABBITMQ_PASSWORD", "guest"))
    val connection = factory.newConnection()
    val channel = connection.createChannel()
    channel.exchangeDeclare(EXCHANGE, BuiltinExchangeType.DIRECT)
    channel.close()
    connection
  }

  lazy val connection: Connection = connect()
}
